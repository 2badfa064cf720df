package com.cyrenex.android.common.beans;

public enum WzSdkType {
    ANDROID_RTCM_SDK
}
