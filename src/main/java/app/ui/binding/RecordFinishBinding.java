/*
 * Resolves every view of activity_record_finish once and exposes them as final fields over a
 * LinearLayout root. inflate builds the tree and calls bind. bind walks a fixed list of ids, stops
 * at the first one not found and throws a NullPointerException carrying that id's resource name.
 * The private constructor runs only when all lookups succeed, so no field of an instance is null.
 * Ids such as tv_vip_buy_success and vipBuyTipsTv also appear in GoogleVipBuyBinding, but each
 * class looks them up only under its own root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.AutoScrollRecyclerView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

public final class RecordFinishBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the id autoScrollRCV; the field name and the id name differ.
   */
  @NonNull
  public final AutoScrollRecyclerView autoScrollRecyclerView;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final Button continueBtn;

  @NonNull
  public final TextView enjoyTv;

  @NonNull
  public final ImageView ivRecordVideoPlay;

  @NonNull
  public final ImageView ivRecordVideoWindowClose;

  @NonNull
  public final LinearLayout llContentVideo;

  @NonNull
  public final LinearLayout llRecordVideoDel;

  @NonNull
  public final LinearLayout llRecordVideoEdit;

  @NonNull
  public final LinearLayout llRecordVideoFacebook;

  @NonNull
  public final LinearLayout llRecordVideoShare;

  @NonNull
  public final LinearLayout llRecordVideoShareMore;

  @NonNull
  public final LinearLayout llRecordVideoWhatsapp;

  /**
   * Declared RelativeLayout unlike the neighbouring LinearLayout fields, so the element with id
   * ll_record_video_window must be a RelativeLayout or bind fails on the assignment.
   */
  @NonNull
  public final RelativeLayout llRecordVideoWindow;

  @NonNull
  public final LinearLayout llRecordVideoYoutobe;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView resolveNoVoiceTipTv;

  @NonNull
  public final FrameLayout rlAdContainer;

  @NonNull
  public final TextView selectPriceDesTv;

  /**
   * This is the AppCompat Toolbar, so a framework android.widget.Toolbar at this id would not
   * match the type.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RobotoRegularTextView tvVipBuySuccess;

  @NonNull
  public final TextView vipBuyTipsTv;

  @NonNull
  public final LinearLayout vipLayout;

  /**
   * Arguments are positional in bind's lookup order, and many share a type (LinearLayout,
   * TextView, FrameLayout), so a swap in the call at the end of bind would compile but store the
   * wrong view in a field.
   */
  private RecordFinishBinding(@NonNull LinearLayout rootView,
      @NonNull AutoScrollRecyclerView autoScrollRecyclerView, @NonNull FrameLayout bottomLayout,
      @NonNull Button continueBtn, @NonNull TextView enjoyTv, @NonNull ImageView ivRecordVideoPlay,
      @NonNull ImageView ivRecordVideoWindowClose, @NonNull LinearLayout llContentVideo,
      @NonNull LinearLayout llRecordVideoDel, @NonNull LinearLayout llRecordVideoEdit,
      @NonNull LinearLayout llRecordVideoFacebook, @NonNull LinearLayout llRecordVideoShare,
      @NonNull LinearLayout llRecordVideoShareMore, @NonNull LinearLayout llRecordVideoWhatsapp,
      @NonNull RelativeLayout llRecordVideoWindow, @NonNull LinearLayout llRecordVideoYoutobe,
      @NonNull ProgressBar progressBar, @NonNull TextView resolveNoVoiceTipTv,
      @NonNull FrameLayout rlAdContainer, @NonNull TextView selectPriceDesTv,
      @NonNull LinearLayout shareLayout, @NonNull Toolbar toolbar,
      @NonNull TextView tvRecordVideoShare, @NonNull RobotoRegularTextView tvVipBuySuccess,
      @NonNull TextView vipBuyTipsTv, @NonNull LinearLayout vipLayout) {
    this.rootView = rootView;
    this.autoScrollRecyclerView = autoScrollRecyclerView;
    this.bottomLayout = bottomLayout;
    this.continueBtn = continueBtn;
    this.enjoyTv = enjoyTv;
    this.ivRecordVideoPlay = ivRecordVideoPlay;
    this.ivRecordVideoWindowClose = ivRecordVideoWindowClose;
    this.llContentVideo = llContentVideo;
    this.llRecordVideoDel = llRecordVideoDel;
    this.llRecordVideoEdit = llRecordVideoEdit;
    this.llRecordVideoFacebook = llRecordVideoFacebook;
    this.llRecordVideoShare = llRecordVideoShare;
    this.llRecordVideoShareMore = llRecordVideoShareMore;
    this.llRecordVideoWhatsapp = llRecordVideoWhatsapp;
    this.llRecordVideoWindow = llRecordVideoWindow;
    this.llRecordVideoYoutobe = llRecordVideoYoutobe;
    this.progressBar = progressBar;
    this.resolveNoVoiceTipTv = resolveNoVoiceTipTv;
    this.rlAdContainer = rlAdContainer;
    this.selectPriceDesTv = selectPriceDesTv;
    this.toolbar = toolbar;
    this.tvVipBuySuccess = tvVipBuySuccess;
    this.vipBuyTipsTv = vipBuyTipsTv;
    this.vipLayout = vipLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordFinishBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and the root's layout_* attributes wait for the container
    // that adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root instead of parent, which bind
    // needs, while parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_record_finish, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws with the view already added to parent.
    return bind(root);
  }

  @NonNull
  public static RecordFinishBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the error names the missing view.
    int id;
    // For example, if autoScrollRCV through enjoyTv all resolve and iv_record_video_play does not,
    // the block exits with id equal to R.id.iv_record_video_play and no later id is tried, so only
    // one missing id is ever reported.
    missingId: {
      id = R.id.autoScrollRCV;
      // A view at this id that is not an AutoScrollRecyclerView, such as a plain RecyclerView,
      // fails this assignment with ClassCastException instead of yielding null.
      AutoScrollRecyclerView autoScrollRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (autoScrollRecyclerView == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.continueBtn;
      Button continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.enjoyTv;
      TextView enjoyTv = ViewBindings.findChildViewById(rootView, id);
      if (enjoyTv == null) {
        break missingId;
      }

      id = R.id.iv_record_video_play;
      ImageView ivRecordVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordVideoPlay == null) {
        break missingId;
      }

      id = R.id.iv_record_video_window_close;
      ImageView ivRecordVideoWindowClose = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordVideoWindowClose == null) {
        break missingId;
      }

      id = R.id.ll_content_video;
      LinearLayout llContentVideo = ViewBindings.findChildViewById(rootView, id);
      if (llContentVideo == null) {
        break missingId;
      }

      id = R.id.ll_record_video_del;
      LinearLayout llRecordVideoDel = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoDel == null) {
        break missingId;
      }

      id = R.id.ll_record_video_edit;
      LinearLayout llRecordVideoEdit = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoEdit == null) {
        break missingId;
      }

      id = R.id.ll_record_video_facebook;
      LinearLayout llRecordVideoFacebook = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoFacebook == null) {
        break missingId;
      }

      id = R.id.ll_record_video_share;
      LinearLayout llRecordVideoShare = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoShare == null) {
        break missingId;
      }

      id = R.id.ll_record_video_share_more;
      LinearLayout llRecordVideoShareMore = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoShareMore == null) {
        break missingId;
      }

      id = R.id.ll_record_video_whatsapp;
      LinearLayout llRecordVideoWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoWhatsapp == null) {
        break missingId;
      }

      id = R.id.ll_record_video_window;
      RelativeLayout llRecordVideoWindow = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoWindow == null) {
        break missingId;
      }

      id = R.id.ll_record_video_youtobe;
      LinearLayout llRecordVideoYoutobe = ViewBindings.findChildViewById(rootView, id);
      if (llRecordVideoYoutobe == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resolveNoVoiceTipTv;
      TextView resolveNoVoiceTipTv = ViewBindings.findChildViewById(rootView, id);
      if (resolveNoVoiceTipTv == null) {
        break missingId;
      }

      id = R.id.rl_ad_container;
      FrameLayout rlAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlAdContainer == null) {
        break missingId;
      }

      id = R.id.selectPriceDesTv;
      TextView selectPriceDesTv = ViewBindings.findChildViewById(rootView, id);
      if (selectPriceDesTv == null) {
        break missingId;
      }

      // Required like every other id here, but callers reach this view only through getRoot(), not
      // through a field.
      id = R.id.shareLayout;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Also required, and likewise reachable only through getRoot().
      id = R.id.tv_record_video_share;
      TextView tvRecordVideoShare = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordVideoShare == null) {
        break missingId;
      }

      id = R.id.tv_vip_buy_success;
      RobotoRegularTextView tvVipBuySuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvVipBuySuccess == null) {
        break missingId;
      }

      id = R.id.vipBuyTipsTv;
      TextView vipBuyTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (vipBuyTipsTv == null) {
        break missingId;
      }

      id = R.id.vipLayout;
      LinearLayout vipLayout = ViewBindings.findChildViewById(rootView, id);
      if (vipLayout == null) {
        break missingId;
      }

      // The layout's root element must be a LinearLayout or this cast throws ClassCastException.
      return new RecordFinishBinding((LinearLayout) rootView, autoScrollRecyclerView, bottomLayout,
          continueBtn, enjoyTv, ivRecordVideoPlay, ivRecordVideoWindowClose, llContentVideo,
          llRecordVideoDel, llRecordVideoEdit, llRecordVideoFacebook, llRecordVideoShare,
          llRecordVideoShareMore, llRecordVideoWhatsapp, llRecordVideoWindow, llRecordVideoYoutobe,
          progressBar, resolveNoVoiceTipTv, rlAdContainer, selectPriceDesTv, shareLayout, toolbar,
          tvRecordVideoShare, tvVipBuySuccess, vipBuyTipsTv, vipLayout);
    }
    // getResourceName gives the package:type/entry form of the failed id, and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
