/*
 * Lists the audio materials stored under type 4 in a ListView and switches each row's sound icons
 * as playback events arrive. Loading is lazy: setUserVisibleHint starts a worker thread the first
 * time the page becomes visible, and the result is posted back through the main handler to fill
 * the adapter and show or hide the no-data layout. onResume registers the fragment with
 * PlayService, and each playback callback is turned into a message (codes 6 to 9) on soundHandler.
 * That handler finds the icons of the matching row by the tags "sound_icon" and "sound_play_icon"
 * plus the material id.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

import app.editor.adapter.MaterialAdapter;
import event.EventListener;
import event.EventMessage;
import listener.MaterialEventListener;
import android.widget.Toast;

@SuppressLint("ValidFragment")
public class MaterialAudioSettingFragment extends Fragment implements EventListener, MaterialEventListener {
    //持有的Activity对象
    private Activity activity;
    /**
     * Set by newInstance or onAttach. onCreateView falls back first to getActivity() and then to
     * the application object. The load callbacks cast it to Activity.
     */
    private Context context;
    /**
     * Kept in the arguments bundle as well, so onCreateView can restore it. In this file it only
     * appears in log lines.
     */
    private int type;
    /**
     * Blocks a second load while true. onAttach and onDestroyView reset it, so each new view loads
     * once.
     */
    private boolean loaded;

    private CustomProgressDialog loadingDialog = null;
    private MaterialAdapter adapter;
    private RelativeLayout noDataLayout;
    private ListView listView;

    /**
     * Starts as an empty list so the adapter has something to wrap before loading; onSuccess
     * replaces it with the loaded list.
     */
    List<Material> materials = new ArrayList<>();

    /**
     * 初始化Handler，用于主线程和Oberver线程间通信，方便观察者利用主线程Handler刷新UI
     */
    Handler handler = new Handler() {

        // No message codes are handled here; this handler is only used to post load results back
        // onto the thread that created the fragment.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }

    };
    /**
     * 更新音效图标的Handler
     */
    private Handler soundHandler = new Handler() {
        // Code 6 is buffering and 7 is progress, both carrying "musicInfoBean". Code 8 is a
        // stopped material, carrying "material_id". Code 9 is a reset or stop, carrying either of
        // the two. A row that is not currently on screen has no view with the tag, so
        // findViewWithTag returns null, which is why every icon is null-checked.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // When buffering starts, the static icon is hidden and the animated play icon is
                // shown.
                case 6: {
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData()
                            .getSerializable("musicInfoBean");
                    if (musicInfoBean == null || listView == null) {
                        return;
                    }
                    ImageView soundIcon = (ImageView) listView.findViewWithTag("sound_icon"
                            + musicInfoBean.getMaterialID());
                    ImageView soundPlayIcon = (ImageView) listView.findViewWithTag("sound_play_icon"
                            + musicInfoBean.getMaterialID());
                    if (soundIcon != null) {
                        soundIcon.setVisibility(View.GONE);
                    }
                    if (soundPlayIcon != null) {
                        soundPlayIcon.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 7: {
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData()
                            .getSerializable("musicInfoBean");
                    if (musicInfoBean == null || listView == null) {
                        return;
                    }
                    ImageView soundIcon = (ImageView) listView.findViewWithTag("sound_icon"
                            + musicInfoBean.getMaterialID());
                    ImageView soundPlayIcon = (ImageView) listView.findViewWithTag("sound_play_icon"
                            + musicInfoBean.getMaterialID());
                    // The icons are swapped only once the progress is non-zero, so a progress
                    // report of 0 leaves the row unchanged.
                    if (musicInfoBean.getMusic_progress() != 0) {
                        if (soundIcon != null) {
                            soundIcon.setVisibility(View.GONE);
                        }
                        if (soundPlayIcon != null) {
                            soundPlayIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                case 8:
                    if (listView == null) {
                        return;
                    }
                    // The value was stored with putInt; getSerializable returns it boxed as an
                    // Integer, which is then unboxed.
                    int materialIdStop = (Integer) msg.getData().getSerializable("material_id");
                    ImageView soundIcon = (ImageView) listView.findViewWithTag("sound_icon" + materialIdStop);
                    ImageView soundPlayIcon = (ImageView) listView.findViewWithTag("sound_play_icon"
                            + materialIdStop);
                    if (soundIcon != null) {
                        soundIcon.setVisibility(View.VISIBLE);
                    }
                    if (soundPlayIcon != null) {
                        // The play icon's drawable is a frame animation, so it is stopped before
                        // the icon is hidden.
                        AnimationDrawable animDrawable = (AnimationDrawable) soundPlayIcon
                                .getDrawable();
                        animDrawable.stop();
                        soundPlayIcon.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    if (listView == null) {

                        return;
                    }
                    // The id is kept as an Object; concatenation gives the same tag text as an int
                    // would, so id 12 builds "sound_icon12".
                    Object materialIdRset = msg.getData().getSerializable("material_id");
                    if (materialIdRset == null) {
                        // onMusicStopped sends only the music bean, not the material id
                        MusicInfoBean stoppedMusic = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                        if (stoppedMusic == null) {
                            return;
                        }
                        materialIdRset = stoppedMusic.getMaterialID();
                    }
                    ImageView soundIconr = (ImageView) listView.findViewWithTag("sound_icon" + materialIdRset);
                    ImageView soundPlayIconr = (ImageView) listView.findViewWithTag("sound_play_icon"
                            + materialIdRset);
                    if (soundIconr != null) {
                        soundIconr.setVisibility(View.VISIBLE);
                    }
                    if (soundPlayIconr != null) {
                        AnimationDrawable animDrawable = (AnimationDrawable) soundPlayIconr
                                .getDrawable();
                        animDrawable.stop();
                        soundPlayIconr.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 获取MaterialAudioSettingFragment实例
     *
     * @param context
     * @param type
     * @return MaterialAudioSettingFragment
     */
    public static MaterialAudioSettingFragment newInstance(Context context, int type) {
        // The context and activity set here are not restored when the system re-creates the
        // fragment; only "type" lives in the bundle, and onAttach fills context and activity
        // again. The context passed in must be an Activity because of the cast.
        Logger.info("MaterialAudioSettingFragment", type + "===>initFragment");
        MaterialAudioSettingFragment materialAudioSettingFragment = new MaterialAudioSettingFragment();
        materialAudioSettingFragment.context = context;
        materialAudioSettingFragment.activity = (Activity) context;
        materialAudioSettingFragment.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", materialAudioSettingFragment.type);
        materialAudioSettingFragment.setArguments(bundle);
        return materialAudioSettingFragment;
    }

    /**
     * Reads the materials of type 4 on a new thread. A null result calls onFailed("error"), while
     * any list, even an empty one, calls onSuccess. Both callbacks run on that worker thread, so
     * callers must post any UI work to the main thread.
     */
    private void loadMaterials(final AppStartConfigFetcher.RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> allMaterials = VideoEditorApplication.getInstance().getProjectManager().materialHelper.getMaterialsByType(4);
                if (allMaterials != null) {
                    callback.onSuccess(allMaterials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onMusicBuffering(MediaPlayer mediaPlayer, MusicInfoBean musicInfoBean) {
        // Buffering is relayed as code 6 so the icon change runs on the handler's thread.
        Message msg = soundHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 6;
        soundHandler.sendMessage(msg);
    }

    @Override
    public void onMaterialReset(int material_id) {
        // A reset is sent as code 9 with only the int id; case 9 reads it directly.
        Message msg = Message.obtain();
        msg.getData().putInt("material_id", material_id);
        msg.what = 9;
        soundHandler.sendMessage(msg);
    }

    @Override
    public void onMusicPrepared(MusicInfoBean musicInfoBean) {

    }


    @Override
    public void onMusicProgress(MusicInfoBean musicInfoBean) {
        // Each progress report becomes a code 7 message.
        Message msg = soundHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 7;
        soundHandler.sendMessage(msg);
    }

    @Override
    public void onMusicStop(MusicInfoBean musicInfoBean) {
        //设为停止播放音效资源Item图标
        Message msg = Message.obtain();
        // A stop carries only the bean; case 9 takes the id from the bean when "material_id" is
        // absent.
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 9;
        soundHandler.sendMessage(msg);
    }

    /**
     * 初始化各Item的View
     *
     * @param mainView
     */
    public void initViews(View mainView) {
        // The adapter wraps the current materials list here; the loaded list is handed over later
        // through setMaterials.
        listView = (ListView) mainView.findViewById(R.id.listview_material_setting);

        adapter = new MaterialAdapter(context, materials);
        listView.setAdapter(adapter);

        noDataLayout = (RelativeLayout) mainView.findViewById(R.id.rl_nodata_material_setting);
        // The dialog can be cancelled with the back key but not by a touch outside; the load
        // callbacks dismiss it if it is showing.
        loadingDialog = CustomProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MaterialAudioSettingFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("MaterialAudioSettingFragment", "MaterialAudioSettingFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MaterialAudioSettingFragment", type + "===>onAttach");
        // Clearing loaded here lets a re-attached fragment load again on its next visible hint.
        this.activity = activity;
        this.context = activity;
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MaterialAudioSettingFragment", type + "===>onCreateView");
        // Fallback chain for context: the value from newInstance or onAttach, then the host
        // activity, then the application.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();

        }
        // Assumes arguments exist, which newInstance guarantees.
        type = getArguments().getInt("type");
        View mainView = inflater.inflate(R.layout.fragment_material_audio_setting, container, false);
        initViews(mainView);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MaterialAudioSettingFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("MaterialAudioSettingFragment", type + "===>onDestroyView");
        loaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("MaterialAudioSettingFragment", type + "===>onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        // WindowHelper pause and resume follow this fragment's lifecycle with the host activity.
        WindowHelper.onActivityPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on every resume, so playback callbacks reach this
        // instance.
        PlayService.setListener(this);
        WindowHelper.onActivityResume(activity);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MaterialAudioSettingFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);

        // loaded is set before any work starts, so repeated visible hints cannot start a second
        // thread.
        if (isVisibleToUser && !loaded && context != null) {
            loaded = true;
            if (activity == null) {
                if (getActivity() == null) {

                    // Returning here leaves loaded true, so no retry happens until onAttach or
                    // onDestroyView clears it.
                    return;
                }
                activity = getActivity();
            }

            loadMaterials(new AppStartConfigFetcher.RequestCallback() {
                @Override
                public void onFailed(String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while the host activity is not
                            // finishing.
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            // On failure, rows that were already loaded stay visible. The no-data
                            // layout appears only when the adapter is missing or empty, and the
                            // message ("error" from loadMaterials) is shown as a long toast.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            ToastUtil.showTextWithGravity(message, -1, Toast.LENGTH_LONG);
                        }
                    });
                }

                @Override
                public void onSuccess(Object data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            // The field is replaced by the loaded list. For example, an empty list
                            // gives a count of 0, so the no-data layout is shown.
                            materials = (List<Material>) data;
                            if (materials != null && adapter != null) {
                                adapter.setMaterials(materials);
                            }
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
        // The base class gets the hint after the load check, on every call whether or not a load
        // started.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onMaterialStopped(int material_id) {
        // Code 8 always restores the static icon and stops the row's animation for this id.
        Message msgStop = Message.obtain();
        msgStop.what = 8;
        msgStop.getData().putInt("material_id", material_id);
        soundHandler.sendMessage(msgStop);
    }

    /**
     * Events delivered through EventListener are ignored here.
     */
    @Override
    public void onEvent(EventMessage message) {

    }

}
