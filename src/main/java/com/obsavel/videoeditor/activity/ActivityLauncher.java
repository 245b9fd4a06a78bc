package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.prefs2.ActivityNavigator;

/**
 * Opens the editor's secondary screens with the extras their callers put together: the material
 * store pages (MaterialCategoryActivity, with "categoryIndex" choosing the page), the music, FX and
 * sound lists of one category or tag, the audio picker and the settings screens. The "ForResult"
 * forms and those taking a request code start the screen for a result when called from an
 * activity; from any other context they start it plainly in a new task.
 */
public class ActivityLauncher {

    private static void open(Context context, Class<?> cls, Bundle extras, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Starts a screen by class with no extras. */
    public static void launch(Context context, Class<?> cls) {
        open(context, cls, null, -1);
    }

    public static void start(Context context, Class<?> cls) {
        open(context, cls, null, -1);
    }

    public static void launchActivity(Context context, Class<?> cls) {
        open(context, cls, null, -1);
    }

    /** The material store page the bundle's "categoryIndex" names, for a result. */
    public static void launch(Context context, Bundle extras, int requestCode) {
        open(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void launchWithBundle(Context context, Bundle extras, int requestCode) {
        open(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void launchWithResult(Context context, Bundle extras, int requestCode) {
        open(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void openMaterialCategory(Context context, Bundle extras) {
        open(context, MaterialCategoryActivity.class, extras, -1);
    }

    public static void openMaterialCategory(Context context, Bundle extras, int requestCode) {
        open(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    /** The management screen of the store page the bundle's "categoryIndex" names. */
    public static void startSettingActivity(Context context, Bundle extras) {
        open(context, MaterialCategorySettingActivity.class, extras, -1);
    }

    /** The music list of one category or tag ("category_type", "tag_name"). */
    public static void startMusicList(Context context, Bundle extras) {
        ActivityNavigator.openMusicTag(context, extras);
    }

    public static void startMusicListForResult(Context context, Bundle extras, int requestCode) {
        ActivityNavigator.openMusicTagForResult(context, extras, requestCode);
    }

    public static void startMusicCategory(Context context, Bundle extras) {
        ActivityNavigator.openMusicTag(context, extras);
    }

    public static void startMusicCategoryForResult(Context context, Bundle extras, int requestCode) {
        ActivityNavigator.openMusicTagForResult(context, extras, requestCode);
    }

    /** The FX list of one category ("category_type"). */
    public static void launchCategory(Context context, Bundle extras) {
        open(context, MaterialFxActivity.class, extras, -1);
    }

    public static void launchCategoryForResult(Context context, Bundle extras, int requestCode) {
        open(context, MaterialFxActivity.class, extras, requestCode);
    }

    /** The sound-effect list of one category ("category_type"). */
    public static void start(Context context, Bundle extras) {
        open(context, MaterialSoundsActivity.class, extras, -1);
    }

    public static void startWithResult(Context context, Bundle extras, int requestCode) {
        open(context, MaterialSoundsActivity.class, extras, requestCode);
    }

    /** The local and downloaded audio picker, for a result. */
    public static void openAudioPicker(Context context, Bundle extras, int requestCode) {
        open(context, AudioPickerActivity.class, extras, requestCode);
    }

    /** The editor settings screen of the legacy home. */
    public static void openSettingsActivity(Context context) {
        open(context, SettingActivity.class, null, -1);
    }
}
