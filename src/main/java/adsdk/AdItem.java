package adsdk;

import android.view.View;
import android.widget.ImageView;

/**
 * One ad of the in-house ad server: the advertised app (package, name, description), its images,
 * the placement it was loaded for and whether it has been shown and clicked. Its tracker and
 * listener are left out of the JSON form the app stores.
 */
public class AdItem {
    private int id;
    private String adName;
    private String pkgName;
    private String adDes;
    private String iconUrl;
    private String picUrl;
    private String screenUrl;
    private String adUrl;
    private int isAd;
    private String advertId;
    /** Where the app shows the ad (2: splash / 1080p ad restored from preferences). */
    private int type;
    private boolean exposed;
    private boolean clicked;
    private transient AdListener adListener;
    private transient AdTracker tracker = new AdTracker();

    public int getAdId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getPackageName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setAdDes(String adDes) {
        this.adDes = adDes;
    }

    public String getDescription() {
        return adDes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getScreenUrl() {
        return screenUrl;
    }

    public void setScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    private AdTracker tracker() {
        if (tracker == null) {
            tracker = new AdTracker();
        }
        return tracker;
    }

    /** Records an event of this ad (2 impression, 3 click, 4 install; the loader's 0 and 1). */
    public void report(int eventType) {
        tracker().report(this, eventType);
    }

    /** Loads the icon (0), picture (1) or screen image (2) into the view. */
    public void loadIcon(int imageType, ImageView imageView) {
        tracker().loadImage(this, imageType, imageView);
    }

    /** Counts the impression and makes the view open the ad when clicked. */
    public void registerView(View view) {
        tracker().show(this, view);
    }
}
