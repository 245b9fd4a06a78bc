/*
 * Builds the rate-us window shown through FloatWindowManager. The constructor inflates the dialog,
 * scales the banner, its image and the five star icons from the screen's shorter side, and adds
 * side margins in landscape. A star click lights that star and every lower one. Stars 1 to 4 only
 * log a no, while star 5 opens the store page, and either way the window is then removed. Back or
 * settings key presses also remove it, and orientation changes re-apply the margins.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;

import analytics.AnalyticsTracker;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class RateUsWindowView extends RelativeLayout
        implements View.OnClickListener {

    /**
     * Kept for the analytics, preference, intent and window-removal calls made after construction.
     */
    private final Context context;

    final ImageView rateIv1;
    final ImageView rateIv2;
    final ImageView rateIv3;
    final ImageView rateIv4;
    final ImageView rateIv5;

    final GifImageView rateFingerGif;
    /**
     * Computed once in the constructor and reused by onConfigurationChanged after a rotation.
     */
    int shortSide;
    int longSide;
    int dialogWidth;

    LinearLayout rateDialogLayout;


    public RateUsWindowView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_vertical_button_tips_rate_us, this);
        ImageView ivBg = findViewById(R.id.iv_bg);
        FrameLayout ivBgLayout = findViewById(R.id.layout_iv_bg);
        ConstraintLayout layoutBottom = findViewById(R.id.layout_bottom);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView contentTip = findViewById(R.id.dialog_content_tip);
        rateIv1 = findViewById(R.id.rate1);
        rateIv2 = findViewById(R.id.rate2);
        rateIv3 = findViewById(R.id.rate3);
        rateIv4 = findViewById(R.id.rate4);
        rateIv5 = findViewById(R.id.rate5);
        rateFingerGif = findViewById(R.id.iv_rate_finger);
        rateDialogLayout = findViewById(R.id.ln_dialog_rete_us);

        // Smaller text for Russian and for small screens
        if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage())
                || (VideoEditorApplication.screenWidth <= 480 && VideoEditorApplication.screenHeight <= 800)) {
            tvTitle.setTextSize(15);
            contentTip.setTextSize(12);
        }
        // Taking the min and max makes the sizes below the same whichever orientation the window
        // is created in.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        shortSide = Math.min(width, height);
        longSide = Math.max(width, height);
        // For example, a 1080 short side with dip2px(50) returning 150 gives a dialog width of 930.
        dialogWidth = (shortSide - DensityUtil.dip2px(context, 50));

        // The banner container is 169/470 of the dialog width tall; with the 930 px example that
        // is 157170 / 470 = 334 px after integer division.
        if (ivBgLayout != null) {
            LinearLayout.LayoutParams bgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , dialogWidth * 169 / 470);
            ivBgLayout.setLayoutParams(bgLayoutParams);
        }

        if (ivBg != null) {
            // The image is 18 dp shorter than the banner and keeps a 260:152 width-to-height
            // ratio. With dip2px(18) returning 54, the example gives 280 px high and 260 * 280 /
            // 152 = 478 px wide. Multiplying before dividing avoids losing the ratio to integer
            // truncation.
            int viewHeight = dialogWidth * 169 / 470 - DensityUtil.dip2px(context, 18);
            int viewWidth = 260 * viewHeight / 152;
            FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            bgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            ivBg.setLayoutParams(bgLayoutParams);
        }

        // In landscape the dialog is centred at dialogWidth across the long side; for example, a
        // 1920 px long side and a 930 px width give 495 px on each side.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int margin = (longSide - dialogWidth)/2;
            params.setMargins(margin, 0, margin, 0);
            rateDialogLayout.setLayoutParams(params);
        }

        // Stars are 96 px at a 1080 px short side and scale linearly with it, so a 720 px short
        // side gives 64 px.
        int starSize = 96 * shortSide/1080;


        rateIv1.getLayoutParams().height = starSize;
        rateIv1.getLayoutParams().width = starSize;
        rateIv2.getLayoutParams().height = starSize;
        rateIv2.getLayoutParams().width = starSize;
        rateIv3.getLayoutParams().height = starSize;
        rateIv3.getLayoutParams().width = starSize;
        rateIv4.getLayoutParams().height = starSize;
        rateIv4.getLayoutParams().width = starSize;
        rateIv5.getLayoutParams().height = starSize;
        rateIv5.getLayoutParams().width = starSize;

        rateIv1.setOnClickListener(this);
        rateIv2.setOnClickListener(this);
        rateIv3.setOnClickListener(this);
        rateIv4.setOnClickListener(this);
        rateIv5.setOnClickListener(this);
    }


    // Opens the app's store page, falling back to a plain market intent
    private void openMarket() {

        AnalyticsTracker.forContext(context).logAction("FIVE_STAR_CLICK_YES","五星好评YES");

        // The preference is written before the launch attempt, so it is set even if no store
        // activity starts.
        AppPrefs.setShowRuteus(this.context, true);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With Google Play installed, the intent targets its activity by explicit class and loads
        // the details URL; otherwise a market-scheme URI for this package lets any market app
        // handle it.
        if(VideoEditorApplication.isGooglePlayInstalled()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setData(Uri.parse(VideoEditorApplication.getDetailsUrl()));
        } else {
            intent.setData(Uri.parse("market://details?id=" +
                    VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
        }

        // If no activity resolves, only the data is replaced by the details URL; the action, flags
        // and any explicit class stay as they were.
        if(intent.resolveActivity(this.context.getPackageManager()) == null) {
            intent.setData(Uri.parse(VideoEditorApplication.getDetailsUrl()));
        }

        try {
            this.context.startActivity(intent);
        } catch (Throwable e) {
            Logger.error("RateUsWindowView", e.toString());
            Intent marketIntent = new Intent();
            marketIntent.setData(Uri.parse("market://details?id=" +
                    VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
            if(marketIntent.resolveActivity(context.getPackageManager()) != null) {
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(marketIntent);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The window is removed on the key's down event, and both branches still hand the event to
        // super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            FloatWindowManager.removeRatingWindow(context);
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View view) {
        // Falls through so that every star up to the clicked one is lit
        switch (view.getId()) {
            case R.id.rate5:
                //关闭星下面的动画
               rateFingerGif.setVisibility(View.INVISIBLE);
                rateIv5.setImageResource(R.drawable.dialog_rate_on);
            case R.id.rate4:
                rateIv4.setImageResource(R.drawable.dialog_rate_on);
            case R.id.rate3:
                rateIv3.setImageResource(R.drawable.dialog_rate_on);
            case R.id.rate2:
                rateIv2.setImageResource(R.drawable.dialog_rate_on);
            case R.id.rate1:
                rateIv1.setImageResource(R.drawable.dialog_rate_on);

                // With the stars lit, the inner switch on the same id picks the outcome: stars 1
                // to 4 only log a no, and star 5 opens the market. In both cases the window is
                // removed afterwards.
                switch (view.getId()) {
                    case R.id.rate1:
                    case R.id.rate2:
                    case R.id.rate3:
                    case R.id.rate4:
                        AnalyticsTracker.forContext(context).logAction("FIVE_STAR_CLICK_NO","五星好评NO");
                        break;
                    case R.id.rate5:
                       openMarket();
                        break;
                }
                FloatWindowManager.removeRatingWindow(context);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            // Landscape reuses the constructor's centring margin, computed from the stored sides.
            int margin = (longSide - dialogWidth)/2;
            params.setMargins(margin, 0, margin, 0);
            rateDialogLayout.setLayoutParams(params);
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Portrait uses a fixed 20 px margin in raw pixels, not dp; any other orientation
            // value leaves the layout unchanged.
            int margin = 20;
            params.setMargins(margin, 0, margin, 0);
            rateDialogLayout.setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfig);
    }

}
