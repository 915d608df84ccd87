package com.umeng.soexample.util;

import android.app.Activity;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;

/**
 * 支付宝 H5 支付拦截
 */
public class APUtil {

    /**
     * @return true: 支付宝接管了该链接, 结果通过 callback 返回; false: 普通链接
     */
    public static boolean payInterceptorWithUrl(Activity activity, String url, boolean showLoading, H5PayCallback callback) {
        return new PayTask(activity).payInterceptorWithUrl(url, showLoading, callback);
    }
}
