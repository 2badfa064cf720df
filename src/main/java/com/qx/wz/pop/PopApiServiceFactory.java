/*
 * Builds and hands out RPC service proxies from two process-wide POPClient instances, one per
 * protocol. getInstance creates a new factory on every call, but the constructor fills the static
 * client for the given protocol only while that client is still null, so the first credentials
 * used for REST and for STRING stay in force for the process. The typed getters lazily create and
 * cache their proxies from the REST client, and the two config services are built on the cached
 * SdkService proxy. getService draws from the STRING client instead, so each getter needs an
 * earlier getInstance call with the matching protocol.
 */
package com.qx.wz.pop;

import android.content.Context;

import com.cyrenex.android.net.POPClient;
import com.cyrenex.android.net.POPClientPolicy;
import com.qx.wz.pop.local.AlgServerConfigService;
import com.qx.wz.pop.local.ServerConfigService;
import com.qx.wz.pop.rpc.apiService.AppService;
import com.qx.wz.pop.rpc.apiService.DefSdkService;
import com.qx.wz.pop.rpc.apiService.GLSdkService;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;

public class PopApiServiceFactory {

    /**
     * Client for the REST protocol; every typed getter uses it, so calling one before a REST
     * getInstance throws a NullPointerException.
     */
    private static POPClient mPOPClient;

    private static SdkService mSdkService;

    private static AppService mAppService;

    private static GLSdkService mGLSdkService;

    private static DefSdkService mDefSdkService;

    private static ShadowService mShadowService;

    private static ServerConfigService mServerConfigService;

    private static AlgServerConfigService mAlgServerConfigService;

    /**
     * Client for the STRING protocol, used only by getService.
     */
    private static POPClient mStringPopClient;

    private PopApiServiceFactory(Protocol protocol, String appKey, String appSecret, String deviceId,
            Context context) {
        // init pop client
        initPopClient(protocol, appKey, appSecret, deviceId, context);
    }

    /**
     * All state is static, so the returned instance is only a handle, and later calls with other
     * keys or another device id do not replace an existing client.
     */
    public static synchronized PopApiServiceFactory getInstance(Protocol protocol, String appKey,
            String appSecret, String deviceId, Context context) {
        return new PopApiServiceFactory(protocol, appKey, appSecret, deviceId, context);
    }

    public synchronized SdkService getSdkService() {
        if (mSdkService == null) {
            mSdkService = mPOPClient.getProxy(SdkService.class);
        }

        return mSdkService;
    }

    public synchronized AppService getAppService() {
        if (mAppService == null) {
            mAppService = mPOPClient.getProxy(AppService.class);
        }

        return mAppService;
    }

    /**
     * Built on the proxy from getSdkService, so the config service and direct SdkService callers
     * share one REST client.
     */
    public synchronized ServerConfigService getServerConfigService() {
        if (mServerConfigService == null) {
            mServerConfigService = new ServerConfigService(getSdkService());
        }

        return mServerConfigService;
    }

    public synchronized AlgServerConfigService getAlgServerConfigService() {
        if (mAlgServerConfigService == null) {
            mAlgServerConfigService = new AlgServerConfigService(getSdkService());
        }

        return mAlgServerConfigService;
    }

    public synchronized GLSdkService getGLSdkService() {
        if (mGLSdkService == null) {
            mGLSdkService = mPOPClient.getProxy(GLSdkService.class);
        }

        return mGLSdkService;
    }

    public synchronized DefSdkService getDefSdkService() {
        if (mDefSdkService == null) {
            mDefSdkService = mPOPClient.getProxy(DefSdkService.class);
        }

        return mDefSdkService;
    }

    public synchronized ShadowService getShadowService() {
        if (mShadowService == null) {
            mShadowService = mPOPClient.getProxy(ShadowService.class);
        }

        return mShadowService;
    }

    /**
     * Unlike the typed getters, this asks the STRING client for a proxy on each call without
     * caching it, and it rejects a null class with a RuntimeException before touching the client.
     */
    public synchronized <Service> Service getService(Class<Service> cls) {
        if (cls == null) {
            throw new RuntimeException("cls is null");
        }
        return mStringPopClient.getProxy(cls);
    }

    private void initPopClient(Protocol protocol, String appKey, String appSecret, String deviceId,
            Context context) {
        // A null protocol throws a NullPointerException from the switch, and values other than
        // REST and STRING create no client.
        switch (protocol) {
            case REST:
                if (mPOPClient == null) {
                    // The credentials are set on a clone of the shared default policy, not on
                    // CLIENT_POLICY itself.
                    POPClientPolicy popClientPolicy = POPClientPolicy.CLIENT_POLICY.clone();
                    popClientPolicy.deviceId = deviceId;
                    popClientPolicy.protocol = protocol.getProtocolName();
                    popClientPolicy.appKey = appKey;
                    popClientPolicy.appSecret = appSecret;
                    mPOPClient = new POPClient(context, popClientPolicy);
                }
                break;
            case STRING:
                if (mStringPopClient == null) {
                    POPClientPolicy popClientPolicy = POPClientPolicy.CLIENT_POLICY.clone();
                    popClientPolicy.deviceId = deviceId;
                    popClientPolicy.protocol = protocol.getProtocolName();
                    popClientPolicy.appKey = appKey;
                    popClientPolicy.appSecret = appSecret;
                    mStringPopClient = new POPClient(context, popClientPolicy);
                }
                break;
            default:
                break;
        }
    }
}
