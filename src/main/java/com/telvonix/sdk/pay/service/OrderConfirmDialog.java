/*
 * Shows a non-cancelable waiting dialog for an order: a loading view spins and a back button stays
 * disabled while a ten-second countdown runs, then the button is enabled and a click dismisses the
 * dialog and reports the wait as cancelled to PayServiceSdk. showDialog stores the order and calls
 * show, which starts the animator and timer; dismiss stops both, so each new show restarts the
 * countdown from ten seconds. The views and animator are created in onCreate, which Dialog runs
 * during the first show.
 */
package com.telvonix.sdk.pay.service;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.util.DensityUtils;
import com.telvonix.sdk.util.ResourceUtils;

/**
 * 订单确认界面，倒计时结束后才可点击回退按钮取消等待
 */
public class OrderConfirmDialog extends Dialog implements View.OnClickListener {

    // 倒计时总时长
    private final static long TIME_OUT = 10 * 1000L;

    // 倒计时间隔
    private final static long INTERVAL = 1000L;

    /**
     * Taken from TPFSdk in the constructor and used both as the dialog's context and for the
     * countdown string lookup.
     */
    private final Context context;

    // 回退按钮
    private Button mBackBtn;

    // 读秒器
    private final CountDownTimer mCountDownTimer = new CountDownTimer(TIME_OUT, INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 9,400 ms left shows 9 and the label counts down once
            // per second.
            String content = context.getString(R.string.tpf_dialog_confirm_order_back_count_down, millisUntilFinished / 1000);
            mBackBtn.setText(content);
        }

        @Override
        public void onFinish() {
            // 倒计时结束，启用回退按钮
            mBackBtn.setText(R.string.tpf_dialog_confirm_order_back);
            mBackBtn.setEnabled(true);
        }
    };

    // 旋转动画
    private ObjectAnimator rotateAnimator;

    private TPFSdkInfo order;

    public OrderConfirmDialog() {
        super(TPFSdk.getInstance().getContext(), R.style.TPFPayDialogCustom);
        this.context = TPFSdk.getInstance().getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.setDensity(context);
        // Neither the back key nor an outside tap closes the dialog, so the user has to wait for
        // the back button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    void showDialog(TPFSdkInfo order) {
        this.order = order;
        show();
    }

    @Override
    public void show() {
        super.show();
        // These calls come after super.show() because on the first show that call runs onCreate,
        // which creates mBackBtn and rotateAnimator.
        mBackBtn.setEnabled(false);
        rotateAnimator.start();
        mCountDownTimer.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        rotateAnimator.cancel();
        mCountDownTimer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            int width = ResourceUtils.getScreenWidth(getContext());
            int height = ResourceUtils.getScreenHeight(getContext());

            String orientation = TPFSdk.getInstance().getTpfSdkConfigParam("tpf_orientation");
            boolean isLandscape = "landscape".equals(orientation); // 是否强制横屏
            // 设置窗口大小
            int windowWidth = isLandscape ? Math.max(width, height) : Math.min(width, height);
            int windowHeight = isLandscape ? Math.min(width, height) : Math.max(width, height);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if ("portrait".equals(orientation)) {
                // 竖屏取80%宽度
                layoutParams.width = (int) (windowWidth * 0.8);
            } else {
                // Any orientation value other than portrait, including an unset one, uses 60%: on
                // a 1080x2340 screen, portrait gives 864 px, landscape 1404 px and unset 648 px.
                layoutParams.width = (int) (windowWidth * 0.6);
            }
            window.setLayout(layoutParams.width, layoutParams.height);
            window.setDimAmount(0.6f);
        }
    }

    private void initView() {
        setContentView(R.layout.tpf_dialog_confirm_order);

        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        View loadingView = findViewById(R.id.loading);

        // One turn every 1.8 s at constant speed, repeated until dismiss cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
        rotateAnimator.setDuration(1800);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // order is whatever showDialog last stored; it stays null if only show() was ever called.
        PayServiceSdk.INSTANCE.onCancelWait(order);
    }
}
