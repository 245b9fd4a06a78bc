/*
 * Screen for managing custom watermarks, which is switched on and off by a flag kept in
 * WatermarkPrefs. When the flag is on, the presenter loads the saved items, and they appear in two
 * places: as rows in a RecyclerView list and as watermark views inside mViewContainer. Adding an
 * item is a chain of activity results: request code 2 (text input) or 1 (image pick), then 4 or 3
 * (editor). The item that comes back from an editor goes to the presenter to be saved or updated.
 * The CustomWatermarkView callbacks implemented here keep the list and the container in step,
 * matching entries by item id. The list lives in a static field of the adapter, and onItemUpdated
 * reads that field directly.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;
import com.obsavel.videoeditor.tool.DensityUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import analytics.AnalyticsTracker;
import counter.WatermarkChangedEvent;
import com.obsavel.cstwtmk.view.ImageWatermarkView;
import com.obsavel.cstwtmk.view.TextWatermarkView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import top.jaylin.mvparch.Logger;

public class CustomWatermarkActivity extends BaseWaterMarkEditActivity implements CustomWatermarkView {
  private static final String TAG = CustomWatermarkActivity.class.getSimpleName();
  @BindView(R.id.waterMarkRCV) RecyclerView mWaterMarkRCV;
  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.addTextBtn) Button mAddTextBtn;
  @BindView(R.id.addImageBtn) Button mAddImageBtn;

  private WatermarkAdapter watermarkAdapter;
  private CustomWatermarkPresenter presenter;

  /**
   * The content view is set and the views are bound before super.onCreate, so every bound field is
   * already filled when the base class's onCreate and initCustomSwitch run.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_custom_wartermark);
    butterKnifeUnbinder = ButterKnife.bind(this);
    super.onCreate(savedInstanceState);
    initCustomSwitch();
    Logger.log(mViewContainer.hashCode());
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * This can run many times, once for each time the switch is turned on. The adapter and presenter
   * are created on the first call and reused after that, but the layout manager and the listener
   * are set again on every call. Each call ends by asking the presenter for a fresh load.
   */
  private void initWatermarkList() {
    mWaterMarkRCV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    if (watermarkAdapter == null) {
      watermarkAdapter = new WatermarkAdapter();
    }
    mWaterMarkRCV.setAdapter(watermarkAdapter);
    watermarkAdapter.setListener(new WatermarkActionListener() {
      // isImage comes from the adapter's instanceof check, so each cast matches the item's real
      // class. isNew is false, so the editor's result is routed to an update in onActivityResult.
      @Override public void onEditItem(boolean isImage, WatermarkItem item) {
        AnalyticsTracker.forContext(CustomWatermarkActivity.this).logAction("PERSONALIZED_WATERMARK_CLICK_EDIT", TAG);
        if (isImage) {
          ImageWatermarkItem imageWatermarkItem = (ImageWatermarkItem) item;
          startImageEditor(imageWatermarkItem, false);
        } else {
          TextWatermarkItem textWatermarkItem = (TextWatermarkItem) item;
          startTextEditor(textWatermarkItem, false);
        }
      }

      // Only the presenter is called here. The row and its view are removed later, in
      // onItemDeleted.
      @Override public void onDeleteItem(boolean isImage, WatermarkItem item) {
        AnalyticsTracker.forContext(CustomWatermarkActivity.this).logAction("PERSONALIZED_WATERMARK_CLICK_DELETE", TAG);
        presenter.deleteItem(getContext(), item);
      }
    });
    if (presenter == null) {
      presenter = new CustomWatermarkPresenter(this);
    }
    presenter.loadData(true, "");
  }

  /**
   * These fields are bound by the same ButterKnife.bind call in onCreate as the ones declared at
   * the top of the class.
   */
  @BindView(R.id.customSwitch) SwitchCompat mCustomSwitch;
  @BindView(R.id.btnLayout) LinearLayout mBtnLayout;
  @BindView(R.id.titleLayout) ViewGroup mTitleLayout;
  @BindView(R.id.editContainer) FrameLayout mEditContainer;

  /**
   * The switch is checked before its listener is attached, so restoring the stored state fires no
   * callback, logs no analytics and posts no event. When the stored flag is false, nothing is
   * loaded and presenter stays null until the switch is first turned on.
   */
  private void initCustomSwitch() {
    boolean open = WatermarkPrefs.isEnabled(this, false);
    mCustomSwitch.setChecked(open);
    if (open) {
      initWatermarkList();
    } else {
      setContentVisibility(View.INVISIBLE);
    }
    // Each toggle saves the new state, shows and loads the content or hides it and releases the
    // presenter, and then posts WatermarkChangedEvent in both cases. Turning the switch off can
    // only follow turning it on, so presenter has been created by then.
    mCustomSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      WatermarkPrefs.setEnabled(this, isChecked);
      AnalyticsTracker.forContext(this).logAction(
          isChecked ? "PERSONALIZED_WATERMARK_CLICK_ON" : "PERSONALIZED_WATERMARK_CLICK_OFF", TAG);
      if (isChecked) {
        setContentVisibility(View.VISIBLE);
        initWatermarkList();
      } else {
        setContentVisibility(View.INVISIBLE);
        presenter.release();
      }
      EventBus.getDefault().post(new WatermarkChangedEvent());
    });
    mViewContainer.setActionControlListener(this);
  }

  /**
   * INVISIBLE keeps the space these views take up. The title layout is not touched here.
   */
  private void setContentVisibility(int visibility) {
    mWaterMarkRCV.setVisibility(visibility);
    mBtnLayout.setVisibility(visibility);
    mEditContainer.setVisibility(visibility);
  }

  /**
   * Holds the result of ButterKnife.bind from onCreate. onDestroy uses it to release the bound
   * views.
   */
  Unbinder butterKnifeUnbinder;

  /**
   * The views are unbound after super.onDestroy returns, and WatermarkConfig is reset each time
   * the activity is destroyed.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (butterKnifeUnbinder != null) {
      butterKnifeUnbinder.unbind();
    }
    WatermarkConfig.reset();
  }

  /**
   * The request code picks the branch in onActivityResult: 2 for text input, 1 for the system
   * image picker, filtered to image MIME types.
   */
  @OnClick({ R.id.addTextBtn, R.id.addImageBtn }) public void onViewClicked(View view) {
    int id = view.getId();
    if (id == R.id.addTextBtn) {
      AnalyticsTracker.forContext(this).logAction("PERSONALIZED_WATERMARK_CLICK_TEXT", TAG);
      Intent intent = new Intent(this, InputTextActivity.class);
      startActivityForResult(intent, 2);
    } else if (id == R.id.addImageBtn) {
      AnalyticsTracker.forContext(this).logAction("PERSONALIZED_WATERMARK_CLICK_IMAGE", TAG);
      Intent pickIntent = new Intent(Intent.ACTION_PICK);
      pickIntent.setType("image/*");
      startActivityForResult(pickIntent, 1);
    }
  }

  /**
   * The editor receives a copy, so the item in the list stays unchanged until the edited copy
   * comes back under request code 3. isFromToolsWindowView is passed on from this activity's own
   * launch intent and defaults to false.
   */
  private void startImageEditor(ImageWatermarkItem item, boolean isNew) {
    Intent intent = new Intent(this, EditImageWatermarkActivity.class);
    intent.putExtra("data", item.copy());
    intent.putExtra("orientation", editable);
    intent.putExtra("isNew", isNew);
    intent.putExtra("isFromToolsWindowView", getIntent().getBooleanExtra("isFromToolsWindowView", false));
    startActivityForResult(intent, 3);
  }

  /**
   * Works like startImageEditor, but for text items, and uses request code 4.
   */
  private void startTextEditor(TextWatermarkItem textWatermarkItem, boolean isNew) {
    Intent intent = new Intent(this, EditTextWatermarkActivity.class);
    intent.putExtra("data", textWatermarkItem.copy());
    intent.putExtra("orientation", editable);
    intent.putExtra("isNew", isNew);
    intent.putExtra("isFromToolsWindowView", getIntent().getBooleanExtra("isFromToolsWindowView", false));
    startActivityForResult(intent, 4);
  }

  /**
   * Text watermark with type fixed at 0. The text color starts as white.
   */
  public static class TextWatermarkItem extends WatermarkItem {
    public String titleName;
    public float textSize;
    public int textColor = Color.WHITE;

    /**
     * clone delegates to copy and never calls Object.clone, so CloneNotSupportedException is never
     * thrown here.
     */
    @Override protected Object clone() throws CloneNotSupportedException {
      return copy();
    }

    protected TextWatermarkItem copy() {
      return new TextWatermarkItem(this);
    }

    public void setTextFields(int id, int type, float hCenterX, float hCenterY, float vCenterX,
        float vCenterY, float widthRatio, float heightRatio, int scaleProgress, float alpha,
        String titleName, int textColor, float textSize) {
      super.setBaseFields(id, type, hCenterX, hCenterY, vCenterX, vCenterY, widthRatio,
          heightRatio, scaleProgress, alpha);
      this.titleName = titleName;
      this.textColor = textColor;
      this.textSize = textSize;
    }

    /**
     * All base and text fields are copied through setTextFields, and then type is forced to 0
     * whatever the source held. isEditStatus is not among the copied fields, so a copy starts with
     * false.
     */
    public TextWatermarkItem(TextWatermarkItem item) {
      this.setTextFields(item.id, item.type, item.hCenterX, item.hCenterY, item.vCenterX,
          item.vCenterY, item.widthRatio, item.heightRatio, item.scaleProgress, item.alpha,
          item.titleName, item.textColor, item.textSize);
      this.type = 0;
    }

    public TextWatermarkItem() {
      type = 0;
    }

    @Override public String toString() {
      return super.toString() + "\ntitleName:" + titleName + " textSize:" + textSize;
    }
  }

  /**
   * Image watermark with type fixed at 1. It refers to its picture by file path.
   */
  public static class ImageWatermarkItem extends WatermarkItem {
    public String filePath;

    @Override protected Object clone() throws CloneNotSupportedException {
      return copy();
    }

    /**
     * Works like the text copy constructor: type ends up as 1 and isEditStatus starts as false.
     */
    public ImageWatermarkItem(ImageWatermarkItem source) {
      this.setImageFields(source.id, source.type, source.hCenterX, source.hCenterY, source.vCenterX,
          source.vCenterY, source.widthRatio, source.heightRatio, source.scaleProgress,
          source.alpha, source.filePath);
      this.type = 1;
    }

    public ImageWatermarkItem() {
      type = 1;
    }

    public void setImageFields(int id, int type, float hCenterX, float hCenterY, float vCenterX,
        float vCenterY, float widthRatio, float heightRatio, int scaleProgress, float alpha,
        String filePath) {
      super.setBaseFields(id, type, hCenterX, hCenterY, vCenterX, vCenterY, widthRatio,
          heightRatio, scaleProgress, alpha);
      this.filePath = filePath;
    }

    public String toString() {
      return super.toString() + " \nfilePath:" + filePath;
    }

    protected ImageWatermarkItem copy() {
      return new ImageWatermarkItem(this);
    }
  }

  /**
   * Serializable lets items travel between activities in the "data" intent extra.
   */
  public static abstract class WatermarkItem implements Serializable, Cloneable {
    public int id;
    /**
     * The subclass constructors set 0 for text and 1 for image, and onDataLoadSuccess picks the
     * view kind by these values.
     */
    public int type;//text or image
    public float hCenterX;
    public float hCenterY;
    public float vCenterX;
    public float vCenterY;
    /**
     * Starts fully opaque.
     */
    public float alpha = 1f;
    public float widthRatio;
    public float heightRatio;
    public int scaleProgress;
    public boolean isEditStatus = false;//是否处于预览编辑状态

    /**
     * Sets every base field except isEditStatus.
     */
    public void setBaseFields(int id, int type, float hCenterX, float hCenterY, float vCenterX,
        float vCenterY, float widthRatio, float heightRatio, int scaleProgress, float alpha) {
      this.id = id;
      this.type = type;
      this.hCenterX = hCenterX;
      this.hCenterY = hCenterY;
      this.vCenterX = vCenterX;
      this.vCenterY = vCenterY;
      this.widthRatio = widthRatio;
      this.heightRatio = heightRatio;
      this.scaleProgress = scaleProgress;
      this.alpha = alpha;
    }

    @Override public String toString() {
      return super.toString()
          + "\n id："
          + id
          + " type:"
          + type
          + "\nhCenterX:"
          + hCenterX
          + " hCenterY:"
          + hCenterY
          + "\nvCenterX:"
          + vCenterX
          + " vCenterY:"
          + vCenterY
          + "\nwidthRatio:"
          + widthRatio
          + " heightRatio:"
          + heightRatio
          + "\nscaleProgress:"
          + scaleProgress
          + "\nalpha:"
          + alpha;
    }
  }

  /**
   * items is static, so every adapter instance shares one list, and the activity reads it directly
   * by class name.
   */
  public static class WatermarkAdapter extends RecyclerView.Adapter<MyCustomWatermarkViewHolder> {
    public static List<WatermarkItem> items;
    WatermarkActionListener listener;

    public void setListener(WatermarkActionListener listener) {
      this.listener = listener;
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView adds the row itself.
     */
    @Override public MyCustomWatermarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_add_watermark_layout, parent, false);
      return new MyCustomWatermarkViewHolder(view);
    }

    /**
     * Image rows show the file name and a 20dp square thumbnail loaded by Glide. Text rows remove
     * the thumbnail with GONE and show titleName. The click listeners are set again on every bind
     * and capture the item bound now, so a recycled row never acts on its previous item.
     */
    @Override public void onBindViewHolder(MyCustomWatermarkViewHolder holder, int position) {
      WatermarkItem item = getItem(position);
      boolean isImageItem = item instanceof ImageWatermarkItem;
      if (isImageItem) {
        holder.mThumbIconIv.setVisibility(View.VISIBLE);
        String filePath = ((ImageWatermarkItem) item).filePath;
        File file = new File(filePath);
        String name = file.getName();
        holder.mTextView.setText(name);
        Context context = holder.mThumbIconIv.getContext();
        int size = DensityUtil.dip2px(context, 20);
        Glide.with(context)
            .load(filePath)
            .override(size, size)
            .into(holder.mThumbIconIv);
      } else {
        holder.mThumbIconIv.setVisibility(View.GONE);
        TextWatermarkItem textWatermarkItem = (TextWatermarkItem) item;
        holder.mTextView.setText(textWatermarkItem.titleName);
      }

      holder.mEditBtn.setOnClickListener(v -> {
        if (listener != null) {
          listener.onEditItem(isImageItem, item);
        }
      });
      holder.mDeleteBtn.setOnClickListener(v -> {
        if (listener != null) {
          listener.onDeleteItem(isImageItem, item);
        }
      });
    }

    /**
     * The given list itself becomes the shared static list. It is not copied, and every row is
     * refreshed.
     */
    public void setItems(List<WatermarkItem> list) {
      items = list;
      notifyDataSetChanged();
    }

    @Override public int getItemCount() {
      return items == null ? 0 : items.size();
    }

    private WatermarkItem getItem(int position) {
      return items.get(position);
    }

    /**
     * The shared list is created on the first add if it does not exist yet. Every row is redrawn,
     * not only the new one.
     */
    public void addItem(WatermarkItem item) {
      if (items == null) {
        items = new ArrayList<>();
      }
      items.add(item);
      notifyDataSetChanged();
    }

    /**
     * List.remove(Object) matches with equals. No shown item class overrides equals, so the same
     * instance that is in the list must be passed.
     */
    public void removeItem(WatermarkItem item) {
      if (items != null) {
        items.remove(item);
        notifyDataSetChanged();
      }
    }
  }

  public interface WatermarkActionListener {
    void onEditItem(boolean isImage, WatermarkItem item);

    void onDeleteItem(boolean isImage, WatermarkItem item);
  }

  /**
   * ButterKnife.bind finds the matching _ViewBinding class for this holder and fills the four
   * fields from the row view.
   */
  public static class MyCustomWatermarkViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.thumbIconIv) ImageView mThumbIconIv;
    @BindView(R.id.textView) TextView mTextView;
    @BindView(R.id.deleteBtn) ImageView mDeleteBtn;
    @BindView(R.id.editBtn) ImageView mEditBtn;

    public MyCustomWatermarkViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * The application context is what the delete callback passes to presenter.deleteItem.
   */
  @Override public Context getContext() {
    return getApplicationContext();
  }

  /**
   * Removing at i and then adding at i keeps the item in the same place in the list. For example,
   * with ids [5, 8, 9], updating id 8 replaces index 1. The container's view is then removed and
   * rebuilt at its old index, so the stacking order of the views stays the same.
   */
  @Override public void onItemUpdated(WatermarkItem item) {
    Logger.log("onUpdateItem:" + item.id);
    if (WatermarkAdapter.items != null) {
      for (int i = 0, t = WatermarkAdapter.items.size(); i < t; i++) {
        WatermarkItem watermarkItem = WatermarkAdapter.items.get(i);
        if (watermarkItem.id == item.id) {
          WatermarkAdapter.items.remove(i);
          WatermarkAdapter.items.add(i, item);
          watermarkAdapter.notifyDataSetChanged();
          break;
        }
      }
    }
    int index = findItemIndex(item.id);
    if (index >= 0) {
      View itemView = mViewContainer.getChildAt(index);
      mViewContainer.removeViewAt(index);
      if (itemView instanceof TextWatermarkView) {
        addTextView((CustomWatermarkActivity.TextWatermarkItem) item, index, false);
      } else if (itemView instanceof ImageWatermarkView) {
        addImageView((CustomWatermarkActivity.ImageWatermarkItem) item, index, false);
      }
    }
  }

  /**
   * The list entry is removed by identity and the container view by item id.
   */
  @Override public void onItemDeleted(WatermarkItem item, Integer id) {
    Logger.log("onDeleteItemSuccess:" + id);
    watermarkAdapter.removeItem(item);
    int index = findItemIndex(item.id);
    mViewContainer.removeViewAt(index);
  }

  /**
   * A linear scan of the container. Children that are neither watermark view type are read as id
   * 0. For example, with children [other, text id 4, image id 7], looking up id 7 returns 2 and
   * looking up id 3 returns -1.
   */
  private int findItemIndex(int id) {
    int childCount = mViewContainer.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = mViewContainer.getChildAt(i);
      int itemInfoId = 0;
      if (view instanceof ImageWatermarkView) {
        //check image
        ImageWatermarkView imageView = (ImageWatermarkView) view;
        itemInfoId = imageView.getItemInfoId();
      } else if (view instanceof TextWatermarkView) {
        //check txt
        TextWatermarkView textItem = (TextWatermarkView) view;
        itemInfoId = textItem.getItemInfoId();
      }
      if (itemInfoId == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * A positive id means the save succeeded. The id is stored on the item before it goes into the
   * list, so later id matching in onItemUpdated finds it. The -1 index appends the new view on
   * top.
   */
  @Override public void onImageSaved(ImageWatermarkItem item, Integer id) {
    if (id > 0) {
      Logger.log("onAddItem:" + id);
      item.id = id;
      watermarkAdapter.addItem(item);
      addImageView(item, -1, false);
    } else {
      Toast.makeText(this, "Add Image failed", Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onImageUpdated(ImageWatermarkItem item) {
    Toast.makeText(this, "Add Image failed", Toast.LENGTH_SHORT).show();
  }

  /**
   * Same flow as onImageSaved, but for text items.
   */
  @Override public void onTextSaved(TextWatermarkItem textWatermarkItem, Integer id) {
    if (id > 0) {
      textWatermarkItem.id = id;
      watermarkAdapter.addItem(textWatermarkItem);
      addTextView(textWatermarkItem, -1, false);
      Logger.log("onAddTextItemSuccess");
    } else {
      Toast.makeText(this, "Add Text failed", Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onTextUpdated(TextWatermarkItem item) {
    Toast.makeText(this, "Add Text failed", Toast.LENGTH_SHORT).show();
  }

  @Override public void onItemDeleteFailed(WatermarkItem item) {
    Toast.makeText(this, "Delete failed", Toast.LENGTH_SHORT).show();
  }

  /**
   * The loop runs backwards so that each removal does not shift children it has yet to visit. For
   * example, with children [other, text, image], it removes index 2 and then index 1, and the
   * other view stays. New views are then added in list order. Items whose type is neither 0 nor 1
   * get no view.
   */
  @Override public void onDataLoadSuccess(List<WatermarkItem> items, boolean refresh) {
    Logger.log("onDataLoadSuccess");
    watermarkAdapter.setItems(items);
    for (int i = mViewContainer.getChildCount() - 1; i >= 0; i--) {
      View child = mViewContainer.getChildAt(i);
      if (child instanceof ImageWatermarkView || child instanceof TextWatermarkView) {
        mViewContainer.removeViewAt(i);
      }
    }
    for (int i = 0; i < items.size(); i++) {
      WatermarkItem item = items.get(i);
      if (item.type == 0) {
        addTextView((TextWatermarkItem) item, -1, false);
      } else if (item.type == 1) {
        addImageView((ImageWatermarkItem) item, -1, false);
      }
    }
  }

  @Override public void onDataLoadFailed(Throwable error, boolean refresh) {
    Logger.log("onDataLoadFailed");
    Toast.makeText(this, "Load data failed", Toast.LENGTH_SHORT).show();
  }

  @Override public void showLoadingView() {
    Logger.log("showLoadingView");
  }

  @Override public void hideLoadingView() {
    Logger.log("hideLoadingView");
  }

  /**
   * A non-negative index inserts the view at that position. A negative index appends it.
   */
  @Override protected void attachImageView(ImageView imageWView, ViewGroup.LayoutParams params,
      int index) {
    if (index >= 0) {
      mViewContainer.addView(imageWView, index, params);
    } else {
      mViewContainer.addView(imageWView, params);
    }
  }

  @Override protected void attachTextView(TextWatermarkView textWView, ViewGroup.LayoutParams params,
      int index) {
    if (index >= 0) {
      mViewContainer.addView(textWView, index, params);
    } else {
      mViewContainer.addView(textWView, params);
    }
  }

  /**
   * Restores the title, the list and the buttons. mEditContainer is not touched.
   */
  @Override protected void onShowNormalUi() {
    mTitleLayout.setVisibility(View.VISIBLE);
    mWaterMarkRCV.setVisibility(View.VISIBLE);
    mBtnLayout.setVisibility(View.VISIBLE);
  }

  /**
   * GONE collapses the space, unlike the INVISIBLE used by setContentVisibility. This method also
   * hides the title layout.
   */
  @Override protected void onHideNormalUi() {
    mTitleLayout.setVisibility(View.GONE);
    mWaterMarkRCV.setVisibility(View.GONE);
    mBtnLayout.setVisibility(View.GONE);
  }

  /**
   * Handles the four request codes: picking an image (1) or entering text (2) leads to an editor,
   * and the editors (3 and 4) hand their results to the presenter.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    WatermarkItem item;
    switch (requestCode) {
      // An image path comes from the picked Uri. Only the exact suffixes .gif and .GIF are
      // rejected. A null path skips the check and opens the editor as a new item.
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          Uri uri = data.getData();
          if (uri != null) {
            item = new ImageWatermarkItem();
            item.type = 1;
            String path = VideoRecordUtils.getFilePathFromUri(this, uri);
            ((ImageWatermarkItem) item).filePath = path;
            if (path != null && (path.endsWith(".gif") || path.endsWith(".GIF"))) {
              Toast.makeText(this, R.string.not_support_gif, Toast.LENGTH_SHORT).show();
              return;
            }
            Logger.log("path:" + path);
            startImageEditor((ImageWatermarkItem) item, true);
          } else {
            Toast.makeText(this, "pick image failed", Toast.LENGTH_SHORT).show();
          }
        }
        break;
      // A new text item gets the entered text as its title and opens in the text editor as new.
      case 2:
        if (resultCode == Activity.RESULT_OK) {
          String text = data.getStringExtra("text");
          TextWatermarkItem textWatermarkItem = new TextWatermarkItem();
          textWatermarkItem.titleName = text;
          startTextEditor(textWatermarkItem, true);
        } else {
          Logger.log("cancel");
        }
        break;
      // isNew is read from the result intent with a default of false, so a result without it is
      // treated as an update.
      case 3:
        if (resultCode == Activity.RESULT_OK) {
          ImageWatermarkItem imageItem = (ImageWatermarkItem) data.getSerializableExtra("data");
          boolean isNew = data.getBooleanExtra("isNew", false);
          if (isNew) {
            presenter.saveImage(this, imageItem);
          } else {
            presenter.updateImage(this, imageItem);
          }
        } else {
          Logger.log("cancel");
        }
        break;
      // Follows the same rules as case 3, but for text items.
      case 4:
        if (resultCode == Activity.RESULT_OK) {
          TextWatermarkItem textItem = (TextWatermarkItem) data.getSerializableExtra("data");
          boolean isNew = data.getBooleanExtra("isNew", false);
          if (isNew) {
            presenter.saveText(this, textItem);
          } else {
            presenter.updateText(this, textItem);
          }
        } else {
          Logger.log("cancel");
        }
        break;
    }
  }
}
