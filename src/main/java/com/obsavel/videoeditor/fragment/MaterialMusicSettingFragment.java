/*
 * Shows a list of music materials and keeps each row's playback widgets in step with a playback
 * service. When the fragment becomes visible to the user, it loads the materials on a worker
 * thread and posts the result to the main thread, where it fills the adapter and toggles the
 * empty-state layout. Once resumed, it registers itself with PlayService. Playback callbacks are
 * turned into Messages on musicHandler, which finds each row's views by tag strings built from a
 * prefix plus the material ID, then shows, hides or resets them. The loading flag stops a second
 * load from starting while one is pending.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

import app.editor.adapter.MusicSettingAdapter;
import event.EventListener;
import event.EventMessage;
import listener.MaterialEventListener;
import android.widget.Toast;

/**
 * Acts as the list's click listener and as the listener for playback and material events; only
 * some of those callbacks have bodies.
 */
public class MaterialMusicSettingFragment extends Fragment implements AdapterView.OnItemClickListener, EventListener, MaterialEventListener {

    private Context context;
    private Activity activity;
    /**
     * Starts empty so the adapter built in initViews has a list; a successful load replaces this
     * reference with the loaded list.
     */
    List<Material> materials = new ArrayList<>();
    private ListView listView;
    private RelativeLayout noDataLayout;

    private MusicSettingAdapter adapter;
    /**
     * Kept in the arguments Bundle as well as here, so onCreateView can read it back after the
     * fragment is recreated by the framework.
     */
    private int type;
    /**
     * Set true when a load starts in setUserVisibleHint and reset to false in onAttach and
     * onDestroyView, so a new view can load again.
     */
    private boolean loading;
    /**
     * Created in initViews; the load callbacks dismiss it only if it is currently showing and the
     * activity is not finishing.
     */
    private CustomProgressDialog progressDialog = null;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, so runnables posted
     * here run on that thread rather than on the loader's worker thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
    };

    /**
     * Every row update caused by playback goes through here. A row that is not currently laid out
     * in the ListView has no view with the matching tag, so each lookup can return null and is
     * checked before use.
     */
    private Handler musicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 6: // buffering update
                // Cases 6 and 7 need the whole bean for its ID, duration and progress values;
                // cases 8 and 9 only read an int ID.
                MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                if (musicInfoBean == null || listView == null) {
                    return;
                }
                TextView tv_end;
                TextView tv_seekbar_edit_time = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                SeekBar seekbarLength = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());

                // Writes the total duration only while the view still holds the placeholder, so
                // later buffering updates leave an already filled time alone.
                if (tv_seekbar_edit_time != null && "--:--".equals(tv_seekbar_edit_time.getText().toString())) {
                    String seekBarEditTime = SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration());
                    tv_seekbar_edit_time.setText(seekBarEditTime);
                }
                if (seekbarLength != null) {
                    // Buffering progress is used as a 0 to 100 percentage; values outside that
                    // range are ignored and the secondary bar keeps its last value.
                    if (musicInfoBean.getMusic_buffering_progress() >= 0 && musicInfoBean.getMusic_buffering_progress() <= 100) {
                        seekbarLength.setSecondaryProgress(musicInfoBean.getMusic_buffering_progress());
                    }
                }
                // Buffering switches the row into its playing look: the tag group and the idle
                // sound icon are hidden, and the time row and playing icon are shown.
                if (tv_tag_group != null) {
                    tv_tag_group.setVisibility(View.GONE);
                }
                if (rl_time != null) {
                    rl_time.setVisibility(View.VISIBLE);
                }
                if (sound_icon != null) {
                    sound_icon.setVisibility(View.GONE);
                }
                if (sound_play_icon != null) {
                    sound_play_icon.setVisibility(View.VISIBLE);
                }

                break;
            case 7: // playback progress
                musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                if (musicInfoBean == null || listView == null) {
                    return;
                }
                tv_end = (TextView) listView.findViewWithTag("tv_start" + musicInfoBean.getMaterialID());
                tv_seekbar_edit_time = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());

                // A progress of 0 changes nothing, so the row keeps its current look until the
                // first non-zero progress arrives.
                if (musicInfoBean.getMusic_progress() != 0) {
                    seekbarLength = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                    if (seekbarLength != null) {
                        seekbarLength.setProgress(musicInfoBean.getMusic_progress());
                    }
                    // Turns the percentage back into elapsed milliseconds: a duration of 180000
                    // with progress 25 gives 180000 * 25 / 100 = 45000, which is formatted into
                    // the view tagged tv_start.
                    String seekBarEditTime = SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration() * musicInfoBean.getMusic_progress() / 100);
                    if (tv_end != null) {
                        tv_end.setText(seekBarEditTime);
                    }
                    if (tv_seekbar_edit_time != null) {
                        // The end label is rewritten with the full duration on every non-zero
                        // progress tick, not just when it shows the placeholder.
                        seekBarEditTime = SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration());
                        tv_seekbar_edit_time.setText(seekBarEditTime);
                    }
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.GONE);
                    }
                    if (rl_time != null) {
                        rl_time.setVisibility(View.VISIBLE);
                    }
                    if (sound_icon != null) {
                        sound_icon.setVisibility(View.GONE);
                    }
                    if (sound_play_icon != null) {
                        sound_play_icon.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Returns the row to its idle look: the tag group and sound icon come back, the
            // elapsed time reads 00:00, the seek bar goes to 0 and the time row is hidden.
            case 8: // playback stopped
                if (listView == null) {
                    return;
                }
                // The sender stores the ID with putInt, and the boxed Integer read back here is
                // unboxed, so the message must contain material_id or unboxing fails.
                int materialID = (Integer) msg.getData().getSerializable("material_id");
                tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + materialID);
                rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + materialID);
                sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + materialID);
                sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + materialID);
                tv_end = (TextView) listView.findViewWithTag("tv_start" + materialID);

                if (tv_tag_group != null) {
                    tv_tag_group.setVisibility(View.VISIBLE);
                }
                if (tv_end != null) {
                    tv_end.setText("00:00");
                }
                if (rl_time != null) {
                    rl_time.setVisibility(View.GONE);
                }

                seekbarLength = (SeekBar) listView.findViewWithTag("seekbar" + materialID);
                if (seekbarLength != null) {
                    seekbarLength.setProgress(0);
                }

                if (sound_icon != null) {
                    sound_icon.setVisibility(View.VISIBLE);
                }

                if (sound_play_icon != null) {
                    // The playing icon's drawable is cast to AnimationDrawable and stopped before
                    // the icon is hidden, so the layout must give that view an animation drawable.
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) sound_play_icon.getDrawable();
                    mAnimationDrawable.stop();
                    sound_play_icon.setVisibility(View.GONE);
                }

                break;
            // Does the same steps as case 8; onMaterialReset and onMusicStop both send this code.
            case 9: // playback completed or reset
                if (listView == null) {
                    return;
                }
                materialID = (Integer) msg.getData().getSerializable("material_id");
                tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + materialID);
                rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + materialID);
                sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + materialID);
                sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + materialID);
                tv_end = (TextView) listView.findViewWithTag("tv_start" + materialID);

                if (tv_tag_group != null) {
                    tv_tag_group.setVisibility(View.VISIBLE);
                }
                if (tv_end != null) {
                    tv_end.setText("00:00");
                }
                if (rl_time != null) {
                    rl_time.setVisibility(View.GONE);
                }

                seekbarLength = (SeekBar) listView.findViewWithTag("seekbar" + materialID);
                if (seekbarLength != null) {
                    seekbarLength.setProgress(0);
                }

                if (sound_icon != null) {
                    sound_icon.setVisibility(View.VISIBLE);
                }

                if (sound_play_icon != null) {
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) sound_play_icon.getDrawable();
                    mAnimationDrawable.stop();
                    sound_play_icon.setVisibility(View.GONE);
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * The given context is cast to Activity, so it must be one or the cast throws. The type is
     * also put in the arguments, because fields set here are not carried over when the framework
     * recreates the fragment.
     */
    public static MaterialMusicSettingFragment newInstance(Context context, int type) {
        Logger.info("MaterialMusicSettingFragment", type + "===>initFragment");
        MaterialMusicSettingFragment materialMusicSettingFragment = new MaterialMusicSettingFragment();
        materialMusicSettingFragment.context = context;
        materialMusicSettingFragment.activity = (Activity) context;
        materialMusicSettingFragment.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", materialMusicSettingFragment.type);
        materialMusicSettingFragment.setArguments(bundle);
        return materialMusicSettingFragment;
    }

    /**
     * Runs the store query on a new thread and calls the callback on that same worker thread, so
     * callers must move back to the main thread before touching views. A null list is reported as
     * onFailed with the text "error".
     */
    private void loadMaterials(final AppStartConfigFetcher.RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> materialList = VideoEditorApplication.getInstance().getProjectManager().materialStore.getMaterialsByType(7);
                if (materialList != null) {
                    callback.onSuccess(materialList);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onMusicBuffering(MediaPlayer mp, MusicInfoBean musicInfoBean) {
        Message message = musicHandler.obtainMessage();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 6;
        musicHandler.sendMessage(message);
    }

    @Override
    public void onMaterialReset(int materialID) {
        Message message = Message.obtain();
        message.getData().putInt("material_id", materialID);
        message.what = 9;
        musicHandler.sendMessage(message);
    }

    @Override
    public void onMusicProgress(MusicInfoBean musicInfoBean) {
        Message message = musicHandler.obtainMessage();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 7;
        musicHandler.sendMessage(message);

    }

    @Override
    public void onMusicStop(MusicInfoBean musicInfoBean) {
        // Uses what 9 like onMaterialReset, which reads "material_id"; this message carries it
        // along with "musicInfoBean".
        Message message = Message.obtain();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.getData().putInt("material_id", musicInfoBean.getMaterialID());
        message.what = 9;
        musicHandler.sendMessage(message);
    }

    @Override
    public void onEvent(EventMessage message) {

    }

    /**
     * Called from onCreateView. The ListView is stored in a field that the handlers check for null
     * before looking up rows.
     */
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        adapter = new MusicSettingAdapter(context, materials);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);

        // Set up here but not shown in this class; it is only dismissed from the load callbacks.
        progressDialog = CustomProgressDialog.createProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialMusicSettingFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        Logger.info("MaterialMusicSettingFragment", "MaterialMusicSettingFragment" + type + "===>onActivityResult: requestCode:"
                + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialMusicSettingFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = activity;
        this.loading = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MaterialMusicSettingFragment", type + "===>onCreateView");
        // Falls back first to the hosting activity and then to the application instance, so
        // context is non-null before the adapter and dialog are built.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        // getArguments is non-null only when the fragment was built through newInstance or had
        // arguments set some other way.
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialMusicSettingFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialMusicSettingFragment", type + "===>onDestroyView");
        // Clears the flag along with the view, so the next visible-to-user call loads into the new
        // list.
        this.loading = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialMusicSettingFragment", type + "===>onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls WindowHelper.clearCache on pause; onResume calls WindowHelper.resetState, so the
        // two calls come in pairs across pause and resume.
        WindowHelper.clearCache(this.activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume makes this fragment the target of PlayService's callbacks,
        // which all lead to musicHandler.
        PlayService.setListener(this);
        WindowHelper.resetState(this.activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialMusicSettingFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);

        // Hidden pages, a load already pending, or no context just update the hint and do not
        // start a query.
        if (!isVisibleToUser || loading || context == null) {
            super.setUserVisibleHint(isVisibleToUser);
            return;
        }
        this.loading = true;
        // With no activity stored or available, the method returns before loading and without
        // passing the hint to super.
        if (activity == null) {
            if (getActivity() == null) {
                return;
            }
            activity = getActivity();
        }

        loadMaterials(new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Both callbacks post to uiHandler because loadMaterials calls them on its worker
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Casts context to Activity to check isFinishing before dismissing the
                        // dialog.
                        if (context != null && !((Activity) context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Replaces the field with the loaded list and passes it to the existing
                        // adapter instead of building a new one.
                        materials = (List<Material>) o;
                        if (materials != null) {
                            if (adapter != null) {
                                adapter.setMaterials(materials);
                            }
                        }
                        // The empty-state layout is shown when there is no adapter or it has 0
                        // items, and hidden otherwise.
                        if (adapter != null && adapter.getCount() != 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && !((Activity) context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On failure the adapter keeps whatever it held before, so the empty state
                        // depends on that earlier content.
                        if (adapter != null && adapter.getCount() != 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        // Shows the failure text from loadMaterials, which is "error" when the
                        // store returns null.
                        ToastUtil.showTextWithGravity(error, -1, Toast.LENGTH_LONG);
                    }
                });
            }
        });
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onMaterialStopped(int materialID) {
        Message message = Message.obtain();
        message.what = 8;
        message.getData().putInt("material_id", materialID);
        musicHandler.sendMessage(message);
    }

    @Override
    public void onMusicPrepared(MusicInfoBean musicInfoBean) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
