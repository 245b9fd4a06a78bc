package com.obsavel.cstwtmk;

import android.content.Context;

import com.obsavel.cstwtmk.CustomWatermarkActivity.ImageWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.TextWatermarkItem;
import com.obsavel.cstwtmk.CustomWatermarkActivity.WatermarkItem;

import io.reactivex.a.b.a_2;
import io.reactivex.c_2;

import java.util.List;

import top.jaylin.mvparch.b_2;
import top.jaylin.mvparch.c;

/**
 * Runs WatermarkDao calls and reports outcomes to the view callbacks.
 */
public class CustomWatermarkPresenter extends b_2<CustomWatermarkView,
        List<WatermarkItem>> {
  private static final String TAG = CustomWatermarkPresenter.class.getSimpleName();
  private WatermarkDao dao;

  // Data loading hook of the base presenter
  @Override
  protected List<WatermarkItem> b(Object... args) {
    return loadWatermarks(args);
  }

  public CustomWatermarkPresenter(CustomWatermarkView view) {
    super(view);
  }

  /**
   * args are ignored; every load returns the whole table.
   */
  protected List<WatermarkItem> loadWatermarks(Object... args) {
    List<WatermarkItem> result = WatermarkDao.queryAll(a().getContext2());
    c.a("loadSize:" + result.size());
    return result;
  }

  /**
   * Created lazily and reused for the presenter's lifetime.
   */
  private WatermarkDao getDao() {
    if (dao == null) {
      dao = new WatermarkDao();
    }
    return dao;
  }


  /**
   * The return value is always -1; the real row count reaches the view through onItemDeleted.
   */
  public int deleteItem(final Context ctx, final WatermarkItem item) {
    a(c_2.a(1)
      .a(integer -> getDao().deleteItem(ctx, item))
      .b(io.reactivex.f.a_2.a())
      .a(a_2.a())
      .a(result -> a().onItemDeleted(item, result), e -> {
        c.a(e);
        a().onItemDeleteFailed(item);
      })
    );
    return -1;
  }

  public int updateImage(final Context context, final ImageWatermarkItem item) {
    a(c_2.a(1)
      .a(integer -> getDao().updateImage(context, item))
      .b(io.reactivex.f.a_2.a())
      .a(a_2.a())
      .a(result -> a().onItemUpdated(item), c::a)
    );
    return -1;
  }

  public int updateText(final Context context, final TextWatermarkItem item) {
    a(c_2.a(1)
      .a(integer -> getDao().updateText(context, item))
      .b(io.reactivex.f.a_2.a())
      .a(a_2.a())
      .a(result -> a().onItemUpdated(item), c::a)
    );
    return -1;
  }

  /**
   * Updates when a row with item.id exists, otherwise inserts. The view's result is therefore a
   * changed-row count after an update, or the new _id (or -1) after an insert.
   */
  public int saveText(final Context context, final TextWatermarkItem item) {
    a(c_2.a(1)
      .a(integer -> {
        if (getDao().exists(context, item.id)) {
          return getDao().updateText(context, item);
        }
        return getDao().insertText(context, item);
      })
      .b(io.reactivex.f.a_2.a())
      .a(a_2.a())
      .a(result -> a().onTextSaved(item, result), e -> {
        c.a(e);
        a().onTextUpdated(item);
      })
    );
    return -1;
  }

  /**
   * Image counterpart of saveText with the same update-or-insert rule and result meaning.
   */
  public int saveImage(final Context context, final ImageWatermarkItem item) {
    a(c_2.a(1)
      .a(integer -> {
        if (getDao().exists(context, item.id)) {
          return getDao().updateImage(context, item);
        }
        return getDao().insertImage(context, item);
      })
      .b(io.reactivex.f.a_2.a())
      .a(a_2.a())
      .a(result -> a().onImageSaved(item, result), e -> {
        c.a(e);
        a().onImageUpdated(item);
      })
    );
    return -1;
  }
}
