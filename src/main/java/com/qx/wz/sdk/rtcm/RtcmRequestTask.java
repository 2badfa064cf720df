/*
 * Runnable that starts the RTCM flow for a WzRtcmManagerImpl. It waits for network, loads server
 * config, builds the chip diff data manager, requests an NTRIP account, uploads the track, and
 * then starts the NTRIP client. It reads and writes the manager's package-visible fields directly,
 * so all state is shared with the manager. Exceptions are printed and swallowed, and needReconnect
 * is set to true on every exit.
 */
package com.qx.wz.sdk.rtcm;

import com.cyrenex.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;

final class RtcmRequestTask implements Runnable {
    private int                 retryCount;
    private WzRtcmManagerImpl   manager;

    RtcmRequestTask(WzRtcmManagerImpl manager) {
        this.manager = manager;
        this.retryCount = 0;
    }

    @Override
    public final void run() {
        try {
            if (!this.manager.networkManager.isNetworkAvailable()) {
                // give up after five one-second retries
                if (this.retryCount == 5) {
                    this.manager.notifyStatus(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode(), WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
                    return;
                }

                this.retryCount++;
                // Reposts this same instance so retryCount persists; with counts 0 through 5, the
                // network is checked six times over about five seconds before giving up.
                this.manager.handler.postDelayed(this, 1000);
                return;
            }

            // Must run first because the data manager below and timeoutSeconds both read
            // serverConfig.
            this.manager.loadServerConfig();

            this.manager.chipDiffDataManager = ChipDiffDataManager.getChipDiffDataManager(
                    this.manager.context,
                    this.manager.appKey,
                    this.manager.appSecret,
                    this.manager.deviceId,
                    this.manager.trackId,
                    WzSdkType.ANDROID_RTCM_SDK,
                    this.manager.serverConfig);

            NtripCredential user = this.manager.acquireNtripAccount(this.manager.deviceId, this.manager.deviceType);

            // The track upload happens even when no account was obtained; a null credential then
            // ends the run without starting the client.
            this.manager.uploadTrack();
            if (user == null) {
                return;
            }

            this.manager.cloudUploader.userId = this.manager.ntripSetting.getNtripUserId();
            this.manager.active = true;
            this.manager.conditionsChecker.setFlag(this.manager.active);
            this.manager.timeoutSeconds = this.manager.serverConfig.getUserSetGGATime();
            // setListener relies on this call having assigned ntripClient; if it is still null,
            // the exception is caught below and no listener is attached.
            this.manager.startNtripClient();
            this.manager.ntripClient.setListener(this.manager);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success, early returns and exceptions alike.
            this.manager.needReconnect = true;
        }
    }
}
