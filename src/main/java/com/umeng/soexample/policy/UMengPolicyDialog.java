/*
 * Dialog that sizes itself from dp values and forwards its agree and refuse buttons to an optional
 * listener. It never dismisses itself, so the listener decides what follows.
 */
package com.umeng.soexample.policy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.fenberel.app.R;

/**
 * 隐私政策弹窗: 同意后才初始化友盟等 SDK
 */
public class UMengPolicyDialog extends Dialog {

    private final int marginDp;
    private final int heightDp;
    private OnBtnClickListener listener;

    /**
     * @param marginDp 弹窗左右留白 (dp)
     * @param heightDp 弹窗高度 (dp)
     */
    public UMengPolicyDialog(Context context, int marginDp, int heightDp) {
        super(context);
        this.marginDp = marginDp;
        this.heightDp = heightDp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_policy);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen at density 3 with marginDp 20 gives 1080 − 120 = 960 px,
        // and heightDp 400 gives 1200 px.
        getWindow().setLayout(metrics.widthPixels - (int) (2 * marginDp * metrics.density),
                (int) (heightDp * metrics.density));
        findViewById(R.id.policy_agree).setOnClickListener(v -> {
            if (listener != null) listener.onPositiveBtnClickListener();
        });
        findViewById(R.id.policy_refuse).setOnClickListener(v -> {
            if (listener != null) listener.onNegativeBtnClickListener();
        });
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public interface OnBtnClickListener {
        void onPositiveBtnClickListener();

        void onNegativeBtnClickListener();
    }
}
