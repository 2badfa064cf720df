/*
 * Gives each data service the shared WzDatabase instance, obtained from the context passed at
 * construction.
 */
package com.qx.wz.dataservice.service;

import android.content.Context;

import com.qx.wz.cache.WzDatabase;

/**
 * 创建 数据服务 业务对象
 */

public abstract class BaseDataService {
    public WzDatabase cache;

    public BaseDataService(final Context context) {
        this.cache = WzDatabase.getInstance(context);
    }
}
