/*
 * Shows a native ad from the Facebook ads library in a popup sized to its content. The constructor
 * calls initViews, which inflates the layout, finds the views, sizes the media view and then calls
 * bindAdData to fill in the text and register the clickable views. Only after that are the content
 * view and window flags set and the close button wired. Every view field is assigned inside
 * initViews, so no other method may use them before it returns.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.FaceBookAdPopHome;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * FacebookAdPopup 是一个弹窗类，继承自 PopupWindow。
 * 该弹窗用于显示 Facebook 广告内容，包括广告的标题、描述、图像和关闭按钮等。
 */
public class FacebookAdPopup extends PopupWindow {
    private Context context;                   // 上下文

    private View rootView;                    // 弹窗的根视图

    private NativeAd nativeAd;                // Facebook 广告对象

    private TextView titleView;               // 广告标题视图
    private TextView descriptionView;         // 广告描述视图
    private MediaView mediaView;              // 媒体视图，展示广告的图像或视频
    public  LinearLayout adChoicesContainer;  // 广告选择容器
    private Button installButton;             // 安装按钮
    private ImageView closeButton;            // 关闭按钮

    /**
     * 构造函数，初始化弹窗并绑定广告数据。
     *
     * @param context  上下文
     * @param nativeAd Facebook 广告对象
     */
    public FacebookAdPopup(Context context, NativeAd nativeAd)
    {
        super(context);
        this.context  = context;
        this.nativeAd = nativeAd;

        // This must come before setContentView, because rootView stays null until initViews
        // inflates the layout.
        initViews();      // 初始化视图

        // 设置弹窗内容视图
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setClippingEnabled(false);
        // A BitmapDrawable with no bitmap draws nothing, so the window gets a transparent
        // background behind the layout.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        bindCloseListener(); // 绑定关闭按钮监听事件
    }

    /**
     * 绑定关闭按钮监听事件
     */
    private void bindCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击关闭按钮后，关闭弹窗
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * 初始化弹窗的视图元素
     */
    private void initViews() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // 填充根视图
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_ad, null);

        // 初始化广告各个组件
        closeButton = rootView.findViewById(R.id.exit_popwindow);  // 关闭按钮
        ImageView iv_app_icon = rootView.findViewById(R.id.iv_app_icon);  // 广告图标
        mediaView   = rootView.findViewById(R.id.iv_big_ad);  // 广告大图
        descriptionView = rootView.findViewById(R.id.tv_app_description);  // 广告描述
        titleView   = rootView.findViewById(R.id.tv_app_name);  // 广告标题

        // 设置媒体视图的布局参数
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth / 2);
        // The media view is as wide as the screen and half as tall; for example, a display 1080
        // pixels wide gives a 1080×540 media area.
        mediaView.setLayoutParams(layoutParams);

        // 初始化安装按钮和广告选择容器
        installButton     = rootView.findViewById(R.id.btn_install);
        adChoicesContainer = rootView.findViewById(R.id.ad_choices);

        // 绑定广告数据到视图
        bindAdData();
    }

    /**
     * 将广告数据绑定到视图
     */
    private void bindAdData() {
        // 如果广告对象为空，关闭弹窗并上报事件
        if (null == nativeAd) {
            // When there is no ad object, the popup is dismissed and an event is reported. The
            // inflated views keep their layout defaults and nothing is registered for clicks.
            dismiss();
            WindowHelper.reportEvent(context, "UBA_HOMEPAGE_CLICK_BUTPRO");
            return;
        }

        // 获取广告图标并下载广告媒体
        nativeAd.getAdIcon();
        nativeAd.downloadMedia();  // 下载广告媒体
        // The title text comes from AdUtil, which combines the advertiser name, the "facebook"
        // label and the placement id held by the FaceBookAdPopHome singleton.
        titleView.setText(AdUtil.showAdNametitle(context, nativeAd.getAdvertiserName(), "facebook", FaceBookAdPopHome.getInstace().mPalcementId));
        descriptionView.setText(nativeAd.getAdBodyText());
        installButton.setText(nativeAd.getAdCallToAction());

        // 设置广告选择容器
        adChoicesContainer.setVisibility(View.VISIBLE);
        // Clearing the container first keeps exactly one AdChoicesView inside it.
        adChoicesContainer.removeAllViews();
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // 注册广告交互视图
        List<View> clickableViews = new ArrayList<>();
        // Only the choices container and the install button go into the clickable list. The
        // install button, the media view and the icon are also passed to
        // registerViewForInteraction as its separate view arguments.
        clickableViews.add(adChoicesContainer);
        clickableViews.add(installButton);
        ImageView iv_app_icon = rootView.findViewById(R.id.iv_app_icon);
        nativeAd.registerViewForInteraction(installButton, mediaView, iv_app_icon, clickableViews);
    }

}
