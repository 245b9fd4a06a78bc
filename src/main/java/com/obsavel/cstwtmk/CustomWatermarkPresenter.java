/*
 * Runs watermark persistence off the main thread and reports results to a CustomWatermarkView.
 * Loading goes through the base presenter's execution hook into the static WatermarkDao.queryAll.
 * Delete, update and save each wrap one call on a lazily created WatermarkDao in an Observable
 * that runs on the io scheduler and delivers its result or error on the Android main thread. Each
 * subscription goes to addDisposables, and the public methods return -1 at once, so callers learn
 * the outcome only through the view callbacks.
 */
package com.obsavel.cstwtmk;

import android.content.Context;

import com.obsavel.cstwtmk.CustomWatermarkActivity.ImageWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import top.jaylin.mvparch.BasePresenter;
import top.jaylin.mvparch.MyLog;

public class CustomWatermarkPresenter extends BasePresenter<CustomWatermarkView,
        List<WatermarkItem>> {
  private static final String TAG = CustomWatermarkPresenter.class.getSimpleName();
  /**
   * Created on first use by getDao and then reused, since the DAO keeps its database helper in a
   * static field anyway.
   */
  private WatermarkDao dao;

  // Data loading hook of the base presenter
  @Override
  protected List<WatermarkItem> execution(Object... args) {
    return loadWatermarks(args);
  }

  public CustomWatermarkPresenter(CustomWatermarkView view) {
    super(view);
  }

  protected List<WatermarkItem> loadWatermarks(Object... args) {
    // Opens the database with the view's Context; an empty table gives an empty list, not null.
    List<WatermarkItem> result = WatermarkDao.queryAll(getMvpView().getContext());
    MyLog.d("loadSize:" + result.size());
    return result;
  }

  /**
   * Called only inside the mapped lambdas, so the first creation happens on an io thread, not the
   * main thread.
   */
  private WatermarkDao getDao() {
    if (dao == null) {
      dao = new WatermarkDao();
    }
    return dao;
  }


  public int deleteItem(final Context ctx, final WatermarkItem item) {
    // Observable.just(1) only supplies one trigger item; the mapped value is the deleted-row
    // count, e.g. 1 when the row existed and 0 when it did not.
    addDisposables(Observable.just(1)
      .map(integer -> getDao().deleteItem(ctx, item))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(result -> getMvpView().onItemDeleted(item, result), e -> {
        MyLog.d(e);
        getMvpView().onItemDeleteFailed(item);
      })
    );
    // The real outcome arrives later on the main thread, so this value carries none.
    return -1;
  }

  public int updateImage(final Context context, final ImageWatermarkItem item) {
    addDisposables(Observable.just(1)
      .map(integer -> getDao().updateImage(context, item))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(result -> getMvpView().onItemUpdated(item), e -> {
        MyLog.d(e);
        getMvpView().onImageUpdated(item);
      })
    );
    return -1;
  }

  public int updateText(final Context context, final TextWatermarkItem item) {
    addDisposables(Observable.just(1)
      .map(integer -> getDao().updateText(context, item))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(result -> getMvpView().onItemUpdated(item), e -> {
        MyLog.d(e);
        getMvpView().onTextUpdated(item);
      })
    );
    return -1;
  }

  public int saveText(final Context context, final TextWatermarkItem item) {
    addDisposables(Observable.just(1)
      .map(integer -> {
        // Update when a row with item.id exists, otherwise insert; onTextSaved then gets a row
        // count (e.g. 1) after an update but the new row id (e.g. 7) after an insert.
        if (getDao().exists(context, item.id)) {
          return getDao().updateText(context, item);
        }
        return getDao().insertText(context, item);
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(result -> getMvpView().onTextSaved(item, result), e -> {
        MyLog.d(e);
        getMvpView().onTextUpdated(item);
      })
    );
    return -1;
  }

  public int saveImage(final Context context, final ImageWatermarkItem item) {
    addDisposables(Observable.just(1)
      .map(integer -> {
        // Same branch as saveText, so onImageSaved's result is likewise a count or a new id.
        if (getDao().exists(context, item.id)) {
          return getDao().updateImage(context, item);
        }
        return getDao().insertImage(context, item);
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(result -> getMvpView().onImageSaved(item, result), e -> {
        MyLog.d(e);
        getMvpView().onImageUpdated(item);
      })
    );
    return -1;
  }
}
