package com.cyrenex.android.net;

/**
 * 用户令牌提供者
 */
public interface UserTokenProvider {
}
