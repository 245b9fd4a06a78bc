/*
 * Builds a paged sticker panel: page 0 holds the user's added stickers behind camera and gallery
 * buttons, page 1 the recent list, and each later page the stickers of one type-1 material that
 * has items. initEmojiViews fills pageItems (tab icons) and pageData (each page's type and item
 * list) in step, builds one GridView per page with StickerGridAdapter, and hands them to
 * EmojiPagerAdapter for the ViewPager and tab strip. Each bound cell stores a map of its type and
 * entry on its image view, and the click listeners read that map back and report to the
 * EmojiListener given through setEventListener. User stickers, recent entries and the last tab
 * live in the "emoji_preferences" file; every change rewrites the stored string and pushes the
 * reloaded array into the adapter of page 0 or 1.
 */
package com.obsavel.videoeditor.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.EmojiSettingActivity;
import com.obsavel.videoeditor.gsonentity.ItemGList;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MyViewPager;

import app.media.cache.ImageLoader;
import app.audiomix.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiView extends LinearLayout {
    private Context context;
    LayoutInflater inflater;
    private SharedPreferences preferences;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ArrayList<GridView> gridViews;
    private FrameLayout addStickerLayout;
    private FrameLayout recentLayout;
    private EmojiPagerAdapter pagerAdapter;
    /**
     * Keyed by page index from 0; each map holds "type" (3 user stickers, 2 recent, 1 material)
     * and "itemList", and material pages also hold "materialId".
     */
    private Map<Integer, Map<String, Object>> pageData;
    /**
     * One tab icon per page: an Integer drawable id for the two fixed pages, a file path String
     * for material pages; its size sets how many grids are built.
     */
    private ArrayList<Object> pageItems;
    private int[] navigationIconIds;
    private RelativeLayout settingLayout;
    private RelativeLayout addEmojiLayout;
    /**
     * True after the first initEmojiViews, so later rebuilds do not inflate the layout into this
     * view a second time.
     */
    private boolean initialized;
    private ImageLoader imageLoader;
    /**
     * Base for every cell size; it must be set before the grids lay out, since at 0 the cells get
     * zero size.
     */
    private int screenWidth;
    /**
     * Placeholder inside the recent page, shown while no recent history is stored.
     */
    private View noRecentView;

    private static final int[] emojiTabArrayIds = {R.array.emoji_add_sticker, R.array.emoji_recent, R.array.emoji_face,
            R.array.emoji_text, R.array.emoji_setting};

    /**
     * Binds one page's grid from its pageData map; the type decides whether itemList is a String[]
     * or a List<ItemGList> and how each cell's image path is built. pageIndex is the page position
     * minus 2, so material pages count from 0 and the two fixed pages get -2 and -1.
     */
    class StickerGridAdapter extends BaseAdapter {
        //get定位顶部控件type
        private int itemType;
        private int pageIndex;
        private List<ItemGList> materialItems;
        private Map<String, Object> itemData;
        private String[] stringItems = null;

        public StickerGridAdapter(Context context, Map<String, Object> pageMap, int pageIndex) {
            LayoutInflater.from(context);
            itemData = pageMap;
            itemType = (Integer) itemData.get("type");
            this.pageIndex = pageIndex;
            if (itemType == 0) {
                stringItems = (String[]) itemData.get("itemList");
            } else if (itemType == 1) {
                materialItems = (List<ItemGList>) itemData.get("itemList");
            } else if (itemType == 2) {
                stringItems = (String[]) itemData.get("itemList");
            } else if (itemType == 3) {
                //add sticker
                stringItems = (String[]) itemData.get("itemList");
            }
        }

        /**
         * Swaps in a reloaded page map without rebuilding the grid; the caller then calls
         * notifyDataSetChanged. getCount reads only the list that matches the new type.
         */
        public void setData(Map<String, Object> pageMap) {
            itemData = pageMap;
            itemType = (Integer) itemData.get("type");
            if (itemType == 0) {
                stringItems = (String[]) itemData.get("itemList");
            } else if (itemType == 1) {
                //素材
                materialItems = (List<ItemGList>) itemData.get("itemList");
            } else if (itemType == 2) {
                //近期
                stringItems = (String[]) itemData.get("itemList");
            } else if (itemType == 3) {
                //贴图
                stringItems = (String[]) itemData.get("itemList");
            }
        }

        @Override
        public int getCount() {
            if (itemType == 0)
                return stringItems.length;
            else if (itemType == 1)
                return materialItems.size();
            else if (itemType == 2)
                return stringItems.length;
            else if (itemType == 3)
                //添加图片的 适配器布局 位置
                return stringItems.length;
            // An unknown type gives an empty grid.
            return 0;
        }

        @Override
        public Object getItem(int paramInt) {
            return itemData.get("itemList");
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
            EmojiViewHolder EmojiViewHolder;
            if (paramView == null) {
                EmojiViewHolder = new EmojiViewHolder();
                paramView = inflater.inflate(R.layout.emoji_cell, null);

                EmojiViewHolder.frameLayout = ((FrameLayout) paramView.findViewById(R.id.fl_emoji_item));
                EmojiViewHolder.emojiImage = ((ImageView) paramView.findViewById(R.id.iv_emoji_item));
                EmojiViewHolder.deleteImage = ((ImageView) paramView.findViewById(R.id.iv_emoji_del));
                EmojiViewHolder.newImage = ((ImageView) paramView.findViewById(R.id.iv_new_emoji_item));
                EmojiViewHolder.adNameText = ((TextView) paramView.findViewById(R.id.tv_ad_name_emoji_item));
                EmojiViewHolder.adImage = ((ImageView) paramView.findViewById(R.id.iv_ad_emoji_item));
                // Same proportions as EmojiAdapter but from screenWidth: 1080 gives 216 px cells
                // and a 90 px badge with a 21 px margin.
                paramView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 5, screenWidth / 5));

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 12,
                        screenWidth / 12);
                layoutParams.setMargins(screenWidth / 51, screenWidth / 51, 0, 0);
                EmojiViewHolder.newImage.setLayoutParams(layoutParams);

                // These plain tags name the page; the cell data goes into separate id-keyed tags
                // at the end of getView, so the two never overwrite each other.
                EmojiViewHolder.frameLayout.setTag("fl_emoji_item" + pageIndex);
                EmojiViewHolder.emojiImage.setTag("iv_emoji_item" + pageIndex);
                paramView.setTag(EmojiViewHolder);
            } else {
                EmojiViewHolder = (EmojiViewHolder) paramView.getTag();
            }

            //设置小贴图的大小
            EmojiViewHolder.emojiImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 5, screenWidth / 5));
            //默认不显示
            EmojiViewHolder.adNameText.setVisibility(View.GONE);
            EmojiViewHolder.adImage.setVisibility(View.GONE);

            // The payload the click listeners read back through cellData: "type" is this page's
            // type and "emoji" the entry reported on a tap.
            Map<String, Object> datas = new HashMap<>();
            datas.put("type", itemType);
            // 类型为3的用户贴图显示删除按钮
            if (itemType == 3 && position > 1) {
                EmojiViewHolder.deleteImage.setVisibility(View.VISIBLE);
            } else {
                EmojiViewHolder.deleteImage.setVisibility(View.GONE);
            }

            if (itemType == 0) {
                final String fileName = stringItems[position];
                imageLoader.displayImage(fileName, EmojiViewHolder.emojiImage, "sticker_small_inner");
                datas.put("emoji", stringItems[position]);
            }
            //type==1 素材贴图
            else if (itemType == 1) {
                final String fileName = materialItems.get(position).getItem_url();
                // Material sticker files sit in a folder named by the material id plus "material";
                // materialId 7 and item_url "s1.png" give <materialDir>/7material/s1.png, and that
                // full path is the reported emoji.
                final String filePath = FileManager.getMaterialDir() + File.separator + itemData.get("materialId") + "material" + File.separator + fileName;
                imageLoader.displayImage(filePath, EmojiViewHolder.emojiImage, "sticker_small");
                datas.put("emoji", filePath);
            } else if (itemType == 2) {
                // The stored entry keeps its "t0" prefix in "emoji", so a tap re-saves the exact
                // stored string and moves it instead of adding a second copy.
                if ("t0".equals(stringItems[position].substring(0, 2))) {
                    final String fileName = stringItems[position].substring(2);
                    Logger.info("EmojiView", "======>" + fileName);
                    imageLoader.displayImage(fileName, EmojiViewHolder.emojiImage, "sticker_small_inner");
                    datas.put("emoji", stringItems[position]);
                } else {
                    final String fileName = stringItems[position];
                    imageLoader.displayImage(fileName, EmojiViewHolder.emojiImage, "sticker_small");
                    datas.put("emoji", fileName);
                }
            } else if (itemType == 3) {
                // The two placeholder entries ride along here; the page 0 click listener acts on
                // the position, not on this data.
                if (position == 0) {
                    EmojiViewHolder.emojiImage.setImageResource(R.drawable.bg_btn_add_sticker_taking_picture_normal);
                    datas.put("emoji", stringItems[position]);
                } else if (position == 1) {
                    EmojiViewHolder.emojiImage.setImageResource(R.drawable.bg_btn_add_sticker_select_photo_normal);
                    datas.put("emoji", stringItems[position]);
                } else {
                    //用户添加的贴图
                    final String fileName = stringItems[position];
                    EmojiViewHolder.newImage.setVisibility(View.GONE);
                    imageLoader.displayImage(fileName, EmojiViewHolder.emojiImage, "sticker_small");
                    datas.put("emoji", fileName);

                    // A new listener is attached on every bind, so a recycled cell deletes the
                    // sticker it currently shows.
                    EmojiViewHolder.deleteImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeUserSticker(fileName);
                            Logger.info("deleteUserSticker", "delete sticker!");
                        }
                    });
                }
            }

            // Keyed by each view's own resource id; cellData looks the map up on the image under
            // R.id.iv_emoji_item.
            EmojiViewHolder.frameLayout.setTag(EmojiViewHolder.frameLayout.getId(), datas);
            EmojiViewHolder.emojiImage.setTag(EmojiViewHolder.emojiImage.getId(), datas);
            return paramView;
        }

    }

    /**
     * Serves gridViews as pages; pages 0 and 1 are served as their wrapping frames
     * (addStickerLayout, recentLayout) so the views around those grids come along. The tab strip
     * gets each page's icon from pageItems, either a drawable id or a file path.
     */
    private class EmojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private EmojiPagerAdapter() {
        }

        @Override
        public Object getPageIcon(int i) {
            return pageItems.get(i);
        }

        @Override
        public Object getPageSelectedIcon(int i) {
            return pageItems.get(i);
        }

        @Override
        public void destroyItem(ViewGroup paramViewGroup, int paramInt,
                                Object paramObject) {
            Logger.error("destroyItem", "paramInt为" + paramInt);
            // Removes the same view instantiateItem added for that position; a position at or past
            // the size of gridViews is only logged.
            if (paramInt == 0) {
                paramViewGroup.removeView(addStickerLayout);
            } else if (paramInt == 1) {
                paramViewGroup.removeView(recentLayout);
            } else if (paramInt < gridViews.size()) {
                View localGridView = gridViews.get(paramInt);
                paramViewGroup.removeView((GridView) localGridView);
            } else {
                Logger.error("destroyItem", "paramInt=mGridViews.size()为" + paramInt);
                Logger.error("destroyItem", "mGridViews.size()为" + gridViews.size());
            }
        }

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
            Logger.error("instantiateItem", "position为" + paramInt);
            Object localObject = null;
            if (paramInt == 0) {
                localObject = addStickerLayout;
                paramViewGroup.addView((View) localObject);
            } else if (paramInt == 1) {
                localObject = recentLayout;
                paramViewGroup.addView((View) localObject);
            } else {
                localObject = gridViews.get(paramInt);
                // A grid still inside an old container is detached by emptying that parent, since
                // adding a view that already has a parent throws IllegalStateException.
                if (((GridView) localObject).getParent() != null) {
                    Logger.error("instantiateItem", "parent不为空");
                    ((ViewGroup) ((GridView) localObject).getParent()).removeAllViews();
                }
                GridView localGridView = (GridView) localObject;
                paramViewGroup.addView(localGridView);
            }
            return localObject;
        }

        @Override
        public boolean isViewFromObject(View paramView, Object paramObject) {
            // Pages are identified by the view itself, because instantiateItem returns the view it
            // added.
            return paramView == paramObject;
        }
    }

    public static interface OnEmojiTouchListener {
        public void onTouch(View paramView, MotionEvent paramMotionEvent);
    }

    /**
     * Builds or rebuilds all pages. The first run inflates emoji_layout into this view and wires
     * the add and settings buttons; every run recreates gridViews, pageData and pageItems and
     * installs a new pager adapter. It hands out the listener fields, so initClickListeners must
     * have run first.
     */
    private void initEmojiViews() {

        if (!initialized) {
            preferences = getContext().getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE);
            inflater = LayoutInflater.from(getContext());
            View layoutView = inflater.inflate(R.layout.emoji_layout, this);
            addEmojiLayout = (RelativeLayout) layoutView.findViewById(R.id.rl_add_emoji);
            addEmojiLayout.setOnClickListener(addEmojiClickListener);
            ImageView add_emoji_new = (ImageView) layoutView.findViewById(R.id.iv_new_emoji_emoji_layout);

            settingLayout = (RelativeLayout) findViewById(R.id.rl_setting_emoji);
            settingLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityLauncher.start(context, EmojiSettingActivity.class);
                }
            });
            VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", Context.MODE_PRIVATE);

            tabStrip = (PagerSlidingTabStrip) layoutView.findViewById(R.id.emojis_tab);
            viewPager = (MyViewPager) layoutView.findViewById(R.id.emojis_pager);
        }
        // A new grid list on each run; grids from an earlier run leave the pager through
        // removeAllViews below.
        gridViews = new ArrayList<>();

        if (imageLoader == null) {
            imageLoader = new ImageLoader(context);
        }

        pageData = new HashMap<>();
        pageItems = new ArrayList<>();
        navigationIconIds = new int[]{R.drawable.emoji_add_sticker_navigation, R.drawable.emoji_recent_navigation};
        int gridviewType = 0;
        String[] emojisArrayStrings = null;

        for (int i = 0; i < navigationIconIds.length; i++) {
            pageItems.add(navigationIconIds[i]);

            if (i == 0) {
                // Value-only loads here, because the adapters they would update are not built yet;
                // page 1 gets its full load after the grid loop.
                emojisArrayStrings = loadUserStickers(true, true);
            } else if (i == 1) {
                emojisArrayStrings = loadRecentEmojis(true);
            } else {
                emojisArrayStrings = getResources().getStringArray(emojiTabArrayIds[i]);
            }
            Map<String, Object> datas = new HashMap<>();
            datas.put("itemList", emojisArrayStrings);
            if (i == 0) {
                // add stickers
                gridviewType = 3;
            } else if (i == 1) {
                gridviewType = 2;// recent keyword
            } else {
                gridviewType = 0;
            }
            datas.put("type", gridviewType);
            // Keys taken from pageData.size() run 0, 1, 2 in the same order as pageItems, so
            // pageData.get(i) matches tab i in the grid loop.
            pageData.put(pageData.size(), datas);
        }

        //装入素材
        List<Material> listMaterial = VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialsByType(1);
        //获得文本 贴图的长度
        int pos = navigationIconIds.length;
        int len = listMaterial.size();
        Gson gson = new Gson();
        for (int j = 0; j < listMaterial.size(); j++) {
            // A material whose item list string is null or blank gets no page and is deleted from
            // the material store.
            if (listMaterial.get(j).getItemlist_str() != null && listMaterial.get(j).getItemlist_str().trim().length() > 0) {
                final String materialIcon = listMaterial.get(j).getMaterial_icon();
                //获取素材ID
                final int lastIndex = listMaterial.get(j).getId();
                // Tab icon path: the material dir, "<id>material", then the icon's file name with
                // its leading slash; id 7 and an icon ending in "/icon.png" give
                // <materialDir>/7material/icon.png.
                pageItems.add(
                        FileManager.getMaterialDir() + File.separator + lastIndex + "material" + materialIcon.substring(materialIcon.lastIndexOf("/"), materialIcon.length()));
                Map<String, Object> datas = new HashMap<>();

                // Parses the stored JSON array into ItemGList objects, whose item_url names each
                // sticker file.
                List<ItemGList> items = gson.fromJson(listMaterial.get(j).getItemlist_str(), new TypeToken<List<ItemGList>>() {
                }.getType());

                datas.put("itemList", items);
                datas.put("materialId", listMaterial.get(j).getId());
                datas.put("type", 1);
                pageData.put(pageData.size(), datas);
            } else {
                VideoEditorApplication.getInstance().getProjectManager().materialDao.deleteMaterial(listMaterial.get(j).getId());
            }
        }

        for (int i = 0; i < pageItems.size(); i++) {
            GridView gridView = (GridView) this.inflater.inflate(
                    R.layout.emoji_gridview, null);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            StickerGridAdapter gridAdapter = new StickerGridAdapter(
                    getContext(), this.pageData.get(i), i - navigationIconIds.length);
            gridView.setAdapter(gridAdapter);
            gridViews.add(gridView);

            // The add-sticker page gets neither the long-press listener nor touch forwarding.
            if (i != 0) {
                gridView.setOnItemLongClickListener(itemLongClickListener);
                gridView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // ACTION_CANCEL clears the flag a long press sets; returning false leaves
                        // the grid to handle the touch, so scrolling and item clicks still work.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            touchCancelled = false;
                        }
                        if (eventListener != null) {
                            eventListener.onTouch(v, event);
                        }
                        return false;
                    }
                });
            }

            if (i == 0) {
                // add stickers
                gridView.setOnItemClickListener(this.addStickerItemClickListener);
                // Pages 0 and 1 are wrapped in inflated frames; the recent frame also holds
                // noRecentView.
                addStickerLayout = (FrameLayout) this.inflater.inflate(
                        R.layout.emoji_add_sticker, null);
                addStickerLayout.addView(gridView);

            } else if (i == 1) {
                gridView.setOnItemClickListener(recentItemClickListener);
                recentLayout = (FrameLayout) this.inflater.inflate(
                        R.layout.emoji_recent, null);
                noRecentView = recentLayout.findViewById(R.id.no_recent_emoji);
                recentLayout.addView(gridView);
            } else if (i == pageItems.size() - 1) {
                gridView.setOnItemClickListener(emojiItemClickListener);
            } else {
                gridView.setOnItemClickListener(this.emojiItemClickListener);
            }
        }

        // With page 1's grid now built, this loads the recent list into it and hides the
        // placeholder when history is stored.
        loadRecentEmojis(false);
        if (viewPager != null) {
            // Clears pages left by a previous run before the new adapter is set.
            viewPager.removeAllViews();
        }
        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        // On a rebuild the pager moves to the stored tab and then straight to page 0 without
        // animation, so it ends on the add-sticker page; the first build stays on the stored tab,
        // which ViewPager clamps to the last page if it is too large.
        if (initialized) {
            viewPager.setCurrentItem(preferences.getInt("last_tab", 0));
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(preferences.getInt("last_tab", 0));
        }
        initialized = true;
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private boolean touchCancelled;
    private OnEmojiTouchListener eventListener;

    private AdapterView.OnItemClickListener recentItemClickListener;
    private OnClickListener addEmojiClickListener;
    private AdapterView.OnItemClickListener emojiItemClickListener;
    private AdapterView.OnItemClickListener addStickerItemClickListener;

    /**
     * Returns the recent list newest first. saveRecentEmoji stores it oldest first; entries whose
     * first character is "4" are dropped and the rest reversed, so "a.png,t0smile" returns
     * ["t0smile", "a.png"]. With onlyReturnValue false it also hides the placeholder and loads the
     * list into page 1's grid. No stored history returns an empty array and leaves the grid
     * unchanged.
     */
    private String[] loadRecentEmojis(boolean onlyReturnValue) {
        String[] emojisArrayStrings = null;
        String emojis = preferences.getString("recent_remoji", null);
        if (!TextUtils.isEmpty(emojis)) {
            emojisArrayStrings = emojis.split(",");
            String resultStrings = "";
            for (int n = 0; n < emojisArrayStrings.length; n++) {
                String firstStr = emojisArrayStrings[n].substring(0, 1);
                if (!"4".equals(firstStr)) {
                    resultStrings += emojisArrayStrings[n] + ",";
                }
            }
            emojisArrayStrings = resultStrings.split(",");
            // Arrays.asList is backed by the array, so reversing the list reverses
            // emojisArrayStrings in place.
            Collections.reverse(Arrays.asList(emojisArrayStrings));
            if (!onlyReturnValue) {
                noRecentView.setVisibility(View.GONE);
                Map<String, Object> datas = new HashMap<>();
                datas.put("itemList", emojisArrayStrings);
                datas.put("type", 2);
                pageData.put(1, datas);
                StickerGridAdapter gridAdapter = (StickerGridAdapter) gridViews
                        .get(1).getAdapter();
                gridAdapter.setData(datas);
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            emojisArrayStrings = new String[0];
        }
        return emojisArrayStrings;
    }

    /**
     * Same reading and two-placeholder seeding as the adapter's version. When not value-only it
     * also shows or hides the recent placeholder by whether any history is stored and loads the
     * list into page 0's grid, so gridViews must already be built.
     */
    private String[] loadUserStickers(boolean onlyReturnValue, boolean refresh) {
        String[] emojisArrayStrings = null;
        String emojis = preferences.getString("user_addsticker_emoji", "");
        if (TextUtils.isEmpty(emojis)) {
            emojis = "fixed1,fixed1,";
            preferences.edit().putString("user_addsticker_emoji", emojis).commit();
        }
        emojisArrayStrings = emojis.split(",");
        if (emojisArrayStrings.length < 2) {
            emojisArrayStrings = new String[]{"fixed1", "fixed1"};
        }

        if (!onlyReturnValue) {
            noRecentView.setVisibility(TextUtils.isEmpty(preferences.getString("recent_remoji", null)) ? View.VISIBLE : View.GONE);
            Map<String, Object> datas = new HashMap<>();
            datas.put("itemList", emojisArrayStrings);
            datas.put("type", 3);
            pageData.put(0, datas);
            StickerGridAdapter gridAdapter = (StickerGridAdapter) gridViews
                    .get(0).getAdapter();
            gridAdapter.setData(datas);
            gridAdapter.notifyDataSetChanged();
        }
        return emojisArrayStrings;
    }

    /**
     * Places the new sticker at index 2, right after the two placeholders, drops any older copy
     * and keeps at most 33 entries. For "fixed1,fixed1,a,b," and sticker x, the first two kept
     * entries are written as "fixed1" and count reaches 2; x is then appended and count becomes 3,
     * and a and b follow, giving "fixed1,fixed1,x,a,b,". Older stickers take counts 4 to 33, so at
     * most 30 of them survive, and the loop stops when count reaches 34.
     */
    public void addUserSticker(String sticker, int limit) {
        String emojis = preferences.getString("user_addsticker_emoji", "");
        String[] emojisArrayStrings = emojis.split(",");
        if (emojisArrayStrings.length < 2) {
            emojisArrayStrings = new String[]{"fixed1", "fixed1"};
        }
        int count = 0;
        StringBuilder addStrings = new StringBuilder();
        for (String s : Arrays.asList(emojisArrayStrings)) {
            // Entries equal to the new sticker, and empty ones, are skipped without counting, so
            // the older copy vanishes and later stickers move up.
            if (!s.equals(sticker) && !TextUtils.isEmpty(s)) {
                if (count < 2) {
                    s = "fixed1";
                }
                count++;
                if (count < 34) {
                    addStrings.append(s).append(",");
                    if (count == 2) {
                        addStrings.append(sticker).append(",");
                        count++;
                    }
                } else {
                    break;
                }
            }
        }
        emojis = addStrings.toString();
        preferences.edit().putString("user_addsticker_emoji", emojis).commit();
        loadUserStickers(false, true);
    }

    /**
     * Same removal as EmojiAdapter: every copy from index 2 on goes and the two placeholders stay;
     * the reload then refreshes page 0's grid.
     */
    public void removeUserSticker(String sticker) {
        String emojis = preferences.getString("user_addsticker_emoji", "");
        List<String> dataList = new ArrayList<>();
        String[] emojisArrayStrings = emojis.split(",");
        if (emojisArrayStrings.length < 2) {
            dataList.add("fixed1");
            dataList.add("fixed1");
        } else {
            for (int j = 0; j < emojisArrayStrings.length; j++) {
                String s = emojisArrayStrings[j];
                if (!(j >= 2 && s.equals(sticker))) {
                    dataList.add(emojisArrayStrings[j]);
                }
            }
        }
        StringBuilder removeString = new StringBuilder();
        for (String s : dataList) {
            removeString.append(s).append(",");
        }

        emojis = removeString.toString();
        preferences.edit().putString("user_addsticker_emoji", emojis).commit();
        loadUserStickers(false, true);
    }

    static class EmojiViewHolder {
        public FrameLayout frameLayout;
        public ImageView emojiImage;
        public ImageView deleteImage;
        public ImageView newImage;
        public ImageView adImage;
        public TextView adNameText;
    }

    /**
     * Empties the page maps and rebuilds every page, so materials added to or removed from the
     * store since the last build are picked up.
     */
    public void refresh() {
        pageData.clear();
        pageItems.clear();
        initEmojiViews();
    }

    /**
     * The stored tab is applied only while it is still a valid page, since there may now be fewer
     * material pages than when it was saved.
     */
    public void restoreLastTab() {
        if (pagerAdapter != null && viewPager != null) {
            if (preferences.getInt("last_tab", 0) < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(preferences.getInt("last_tab", 0));
            }

        }
    }

    /**
     * Used to create the ImageLoader and to start the settings screen; the constructor already
     * sets it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Gets raw touch events from every grid except the add-sticker page; click and long-press
     * callbacks reach it only if it also implements EmojiListener.
     */
    public void setEventListener(OnEmojiTouchListener listener) {
        this.eventListener = listener;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * The sticker panel of the sticker editor; setEventListener and setScreenWidth follow before it
     * is shown.
     */
    public EmojiView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        // Listeners come first because initEmojiViews hands these fields to the grids and buttons;
        // the other order would pass them null.
        initClickListeners();
        initEmojiViews();
    }

    /**
     * What the panel reports: a tap on a sticker (type 0 an inner emoji name, 1 a sticker file,
     * 2 a recent entry, "t0" marking an inner emoji), a tap on the camera or gallery cell or the
     * add button (type 1 take a photo, 2 pick an image), and long presses.
     */
    public interface EmojiListener extends OnEmojiTouchListener {
        void onEmojiClick(String emoji, int type);

        void onMoreItemClick(Boolean isShowTips, int type, int photoResId);

        void onEmojiLongClick(String emoji, View view, int position, long id);

        void onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Null when no listener is set or when it only implements OnEmojiTouchListener, in which case
     * taps are ignored.
     */
    private EmojiListener getEmojiListener() {
        return eventListener instanceof EmojiListener ? (EmojiListener) eventListener : null;
    }

    /** The cell's payload, stored on the cell's image under the image's own id by the grid adapter. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> cellData(View view) {
        View image = view.findViewById(R.id.iv_emoji_item);
        Object tag = image == null ? null : image.getTag(image.getId());
        // Null when the view has no such image or no map has been stored on it yet.
        return tag instanceof Map ? (Map<String, Object>) tag : null;
    }

    private void initClickListeners() {
        emojiItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> data = cellData(view);
                EmojiListener listener = getEmojiListener();
                if (data == null || listener == null) {
                    return;
                }
                String emoji = (String) data.get("emoji");
                int type = (Integer) data.get("type");
                // Inner emojis are kept in the recent list with a "t0" prefix, sticker files as
                // they are.
                saveRecentEmoji(type == 0 ? "t0" + emoji : emoji);
                // Reports 0 for inner emojis and 1 for sticker files, material stickers included.
                listener.onEmojiClick(emoji, type == 0 ? 0 : 1);
            }
        };
        recentItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> data = cellData(view);
                EmojiListener listener = getEmojiListener();
                if (data == null || listener == null) {
                    return;
                }
                String emoji = (String) data.get("emoji");
                // Re-saving moves the tapped entry to newest, so the recent grid reorders on each
                // tap.
                saveRecentEmoji(emoji);
                listener.onEmojiClick(emoji, 2);
            }
        };
        addStickerItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmojiListener listener = getEmojiListener();
                if (listener == null) {
                    return;
                }
                // The first two cells are the camera and gallery buttons; the others are stickers
                // the user added.
                if (position == 0) {
                    // The int names the action (1 camera, 2 gallery) and the matching button
                    // drawable id is passed along.
                    listener.onMoreItemClick(true, 1, R.drawable.bg_btn_add_sticker_taking_picture_normal);
                } else if (position == 1) {
                    listener.onMoreItemClick(true, 2, R.drawable.bg_btn_add_sticker_select_photo_normal);
                } else {
                    Map<String, Object> data = cellData(view);
                    if (data != null) {
                        listener.onEmojiClick((String) data.get("emoji"), 1);
                    }
                }
            }
        };
        itemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EmojiListener listener = getEmojiListener();
                Map<String, Object> data = cellData(view);
                if (listener == null || data == null) {
                    return false;
                }
                // Marks the gesture as a long press; the grid's touch listener clears this on
                // ACTION_CANCEL.
                touchCancelled = true;
                if ((Integer) data.get("type") == 3) {
                    listener.onEmojiLongClick((String) data.get("emoji"), view, position, id);
                } else {
                    listener.onItemLongClick(parent, view, position, id);
                }
                // Returning true consumes the long press, so the grid does not also fire an item
                // click.
                return true;
            }
        };
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (preferences != null) {
                    // Written on every page change and read back by initEmojiViews and
                    // restoreLastTab.
                    preferences.edit().putInt("last_tab", position).commit();
                }
            }
        };
        addEmojiClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiListener listener = getEmojiListener();
                if (listener != null) {
                    // The add button reports the same action as the gallery cell.
                    listener.onMoreItemClick(true, 2, R.drawable.bg_btn_add_sticker_select_photo_normal);
                }
            }
        };
    }

    /**
     * Puts the entry last (newest) in the recent list, without an older copy, keeping 30, and
     * shows the list on page 1.
     */
    private void saveRecentEmoji(String entry) {
        if (TextUtils.isEmpty(entry) || preferences == null) {
            return;
        }
        String saved = preferences.getString("recent_remoji", "");
        List<String> entries = new ArrayList<>();
        for (String s : saved.split(",")) {
            // Splitting an empty string yields one empty piece, which is skipped here along with
            // any older copy of the entry.
            if (!TextUtils.isEmpty(s) && !s.equals(entry)) {
                entries.add(s);
            }
        }
        entries.add(entry);
        // Oldest entries sit at the front, so trimming from index 0 keeps the 30 newest.
        while (entries.size() > 30) {
            entries.remove(0);
        }
        preferences.edit().putString("recent_remoji", TextUtils.join(",", entries)).commit();
        // Before the grids exist only the stored string changes; page 1 picks it up when
        // initEmojiViews builds it.
        if (gridViews != null && gridViews.size() > 1 && noRecentView != null) {
            loadRecentEmojis(false);
        }
    }

    /** Lets go of the pages and the listener when the panel closes. */
    public void release() {
        // A later refresh builds the grids again; the listener has to be set again through
        // setEventListener.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        if (gridViews != null) {
            gridViews.clear();
        }
        eventListener = null;
    }

}
