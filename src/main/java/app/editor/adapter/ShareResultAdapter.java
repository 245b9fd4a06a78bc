/*
 * Feeds a list whose first row is a fixed share panel and whose remaining rows are ad items taken
 * from the static AdManager.exportAds list. Row 0 wires nine share-target buttons, each of which
 * reports its layout id to the ShareTargetListener, and shows or hides an ad strip. Rows 1 and up
 * map to exportAds at the position minus one. A VIP user, or a null ad list, gets only the share
 * panel. The first view built, and every later panel view, is passed to the ShareViewInitListener.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import analytics.AnalyticsTracker;

import vip.ActivityUtils;

import app.ads.AdManager;

import com.obsavel.videoeditor.windowmanager.WindowHelper;

import adsdk.AdItem;

public class ShareResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and also settable through setShareListener; while it is null, share-button clicks are
     * ignored.
     */
    public ShareTargetListener shareListener;
    private ShareViewInitListener viewInitListener;
    /**
     * Set once the ShareViewInitListener has received a view; getView checks it so that an ad row
     * built first also triggers initView, but only once.
     */
    public boolean adsLoaded=false;

    /**
     * These fields hold the share buttons and are reassigned each time the panel row is inflated.
     */
    private FrameLayout instagramButton;
    private FrameLayout youtubeButton;
    private FrameLayout messengerButton;
    private FrameLayout facebookButton;
    private FrameLayout moreButton;
    private FrameLayout lineButton;
    private FrameLayout whatsAppButton;
    private FrameLayout smsButton;
    private FrameLayout emailButton;

    public ShareResultAdapter(Context context, ShareViewInitListener viewInitListener) {
        this.context = context;
        this.viewInitListener=viewInitListener;
    }

    private void setupShareButtons(View view) {
        // Logged every time the share panel row is built.
        AnalyticsTracker.forContext(view.getContext()).logAction("ENJOYADS_SHARE_SHOW","\u5206\u4eab\u5e7f\u544a\u5c55\u793a");

        instagramButton = ((FrameLayout)view.findViewById(R.id.to_instagram));
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends its own layout id, so the listener tells the share targets
                // apart by R.id value.
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_instagram);
            }
        });

        youtubeButton = ((FrameLayout)view.findViewById(R.id.to_youtube));
        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_youtube);
            }
        });

        messengerButton = ((FrameLayout)view.findViewById(R.id.to_facebook_messenger));
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_facebook_messenger);
            }
        });

        facebookButton = ((FrameLayout)view.findViewById(R.id.to_facebook));
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_facebook);
            }
        });

        moreButton = ((FrameLayout)view.findViewById(R.id.to_more));
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_more);
            }
        });

        lineButton = ((FrameLayout)view.findViewById(R.id.to_line));
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_line);
            }
        });

        whatsAppButton = ((FrameLayout)view.findViewById(R.id.to_whatApp));
        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_whatApp);
            }
        });

        smsButton = ((FrameLayout)view.findViewById(R.id.to_SMS));
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_SMS);
            }
        });

        emailButton = ((FrameLayout)view.findViewById(R.id.to_email));
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener==null)return;
                shareListener.onShareTargetClicked(R.id.to_email);
            }
        });
    }

    public void setShareListener(ShareTargetListener setShareListener) {
        this.shareListener = setShareListener;
    }


    @Override
    public  int getCount() {
        int size=0;
        // With three ads and a non-VIP user the count is 4. A VIP user, or a null exportAds, gets
        // 1 even if ads exist, and an empty non-null list also gives 1.
        if(AdManager.exportAds!=null && !ActivityUtils.isVip(context)){
            size=AdManager.exportAds.size()+1;
        } else{
            size=1;
        }
        // Reports an event on every call: the blank event when only the share panel is counted,
        // and the show event otherwise.
        if(size<=1){
            WindowHelper.reportEvent(context,"ADS_MY_SELF_SHARE_BLANK");
        } else{
            WindowHelper.reportEvent(context,"ADS_MY_SELF_SHARE_SHOW");
        }
        return size;
    }

    @Override
    public  Object getItem(int position) {
        // Row 0 has no backing data, so the empty string only fills the slot.
        if (position==0)return "";
        // Position 1 maps to exportAds index 0, position 2 to index 1, and so on.
        return AdManager.exportAds.get(position-1);
    }

    @Override
    public  long getItemId(int position) {
        return position;
    }

    @Override
    public  View getView(int position, View convertView, ViewGroup parent) {
        View view = null ;
        // The panel row is inflated fresh on every bind and convertView is ignored, so the button
        // listeners are wired again each time.
        if(position==0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_share_result, parent, false);
            LinearLayout la_share_ad_apps=(LinearLayout)view.findViewById(R.id.la_share_ad_apps);
            setupShareButtons(view);
            // Hides the ad strip under the same conditions that make getCount return 1, plus the
            // case of an empty list.
            if(AdManager.exportAds==null || AdManager.exportAds.size() == 0 || ActivityUtils.isVip(context)){
                la_share_ad_apps.setVisibility(View.GONE);
            } else{
                la_share_ad_apps.setVisibility(View.VISIBLE);
            }
            adsLoaded=true;
            // Called on every panel bind, not only the first one.
            viewInitListener.initView(view);
        } else{
            AdViewHolder holder = null;
            // The panel view never gets an AdViewHolder tag, so only a former ad row is reused
            // here.
            if (convertView != null && convertView.getTag() instanceof AdViewHolder) {
                holder = (AdViewHolder) convertView.getTag();
                view = convertView;
            } else {
                holder = new AdViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_share_result_ad, parent, false);
                holder.adLayout = (LinearLayout)view.findViewById(R.id.la_share_ad);
                holder.adIcon=(ImageView)view.findViewById(R.id.im_share_ad_icon);
                holder.titleView = (TextView)view.findViewById(R.id.tv_share_ad_title);
                holder.contentView = (TextView)view.findViewById(R.id.tv_share_ad_content);
                view.setTag(holder);
            }
            AdItem adItem=(AdItem)getItem(position);
            // Hands the row layout to the ad item through registerView, then loads the icon into
            // the image view and fills in the title and description.
            adItem.registerView(holder.adLayout);
            adItem.loadIcon(0,holder.adIcon);
            String title = adItem.getAdName();
            String content = adItem.getDescription();
            holder.titleView.setText(title);
            holder.contentView.setText(content);
        }
        // Reached with the flag still false only when an ad row is the first view built; setting
        // the flag stops later calls from this spot.
        if(!adsLoaded){
            adsLoaded=true;
            viewInitListener.initView(view);
        }
        return view;
    }

    /**
     * 标题等 UI 控件
     */
    public class AdViewHolder {
        public LinearLayout adLayout;
        public ImageView adIcon;
        public TextView titleView;
        public TextView contentView;
    }

    /**
     * Receives the R.id of the share button that was clicked.
     */
    public  interface ShareTargetListener {
        public  void onShareTargetClicked(int id);
    }

    /**
     * Receives a built row view so the caller can run its own setup on it.
     */
    public  interface ShareViewInitListener {
        public  void initView(View view);
    }
}
