/*
 * Declares the callbacks CustomWatermarkPresenter calls on the main thread after each save, update
 * or delete, plus getContext, which it uses to open the database when loading.
 */
package com.obsavel.cstwtmk;

import android.content.Context;

import com.obsavel.cstwtmk.CustomWatermarkActivity.ImageWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;

import java.util.List;

import top.jaylin.mvparch.BaseMvpView;

public interface CustomWatermarkView extends BaseMvpView<List<WatermarkItem>> {
  Context getContext();

  /**
   * result is the new row id after an insert, or the changed row count after an update.
   */
  void onImageSaved(ImageWatermarkItem item, Integer result);

  void onTextSaved(TextWatermarkItem item, Integer result);

  void onImageUpdated(ImageWatermarkItem item);

  void onTextUpdated(TextWatermarkItem item);

  void onItemUpdated(WatermarkItem item);

  void onItemDeleteFailed(WatermarkItem item);

  void onItemDeleted(WatermarkItem item, Integer result);
}
