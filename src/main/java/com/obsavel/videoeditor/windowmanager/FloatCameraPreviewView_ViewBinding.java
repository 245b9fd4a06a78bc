/*
 * Fills FloatCameraPreviewView's bound fields by looking up each id in the source view, where
 * ButterKnife's findRequiredViewAsType throws when a view is missing or has another type. unbind
 * releases the target and sets every field to null, and a second call throws because the target is
 * already cleared.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;

import butterknife.internal.Utils;

public class FloatCameraPreviewView_ViewBinding implements Unbinder {
  private FloatCameraPreviewView target;

  /**
   * Each description string names the field in the error message if its lookup fails.
   */
  public FloatCameraPreviewView_ViewBinding(FloatCameraPreviewView target, View source) {
    this.target = target;

    target.mIvSwitchCamera = Utils.findRequiredViewAsType(source, R.id.iv_switch_camera, "field 'mIvSwitchCamera'", ImageView.class);
    target.mScaleBtn = Utils.findRequiredViewAsType(source, R.id.scaleBtn, "field 'mScaleBtn'", ImageView.class);
    target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.closeBtn, "field 'mCloseBtn'", ImageView.class);
    target.mCameraControlLayout = Utils.findRequiredViewAsType(source, R.id.cameraControlLayout, "field 'mCameraControlLayout'", RelativeLayout.class);
    target.plus = Utils.findRequiredViewAsType(source, R.id.button2, "field 'plus'", Button.class);
    target.minus = Utils.findRequiredViewAsType(source, R.id.button3, "field 'minus'", Button.class);
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'mTextureView'", TextureView.class);
  }

  @Override
  public void unbind() {
    FloatCameraPreviewView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind fail at once.
    this.target = null;

    target.mIvSwitchCamera = null;
    target.mScaleBtn = null;
    target.mCloseBtn = null;
    target.mCameraControlLayout = null;
    target.plus = null;
    target.minus = null;
    target.mTextureView = null;
  }
}
