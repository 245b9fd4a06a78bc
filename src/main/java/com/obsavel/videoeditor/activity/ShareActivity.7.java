package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.text.TextUtils;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.BackgroundColorConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.FxConfig;
import com.obsavel.videoeditor.config.MaterialConfig;
import com.obsavel.videoeditor.config.StorageConfig;
import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.entity.ThemeEffectEntity;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.TrackUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

// 分享导出之后的activity
public class ShareActivity extends BaseActivity implements VSApiInterFace {

    public static boolean enableAds;

    private Context context;

    /** 导出的视频是否含有音乐 */
    public static boolean hasMusic = false;

    /**
     * Read when the export has music; must be set by then.
     */
    private String editorMode;


    boolean busy = false;
    // 星外部分享地址
    String weiboUrl= "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    
    /**
     * Selects the 导出方式 label in the export report; 0 adds no label.
     */
    private int exportMode2 = 0;
    /**
     * Compared case-insensitively with gif_photo_activity to log the GIF export event.
     */
    private String sourceActivity = null;

    /**
     *  导出视频,对相关数据进行统计操作
     */
    private void reportExportStats()
    {
        // Export statistics come from the MediaDatabase passed under the "date" extra. If it is
        // absent, nothing is reported, not even the duration breakdown.
        MediaDatabase mEditorClipArr =(MediaDatabase) getIntent().getSerializableExtra("date");
        if(mEditorClipArr == null)
        {
            return;
        }

        JSONObject matter_json = new JSONObject();
        // Only JSONException is caught. A failing put skips the rest of this block, including the
        // 导出视频成功 event, but the duration event below still runs. Any other exception leaves the
        // method.
        try
        {
            String theme_name = "";

            //导出单个视频
            if(mEditorClipArr.getClipArray().size() == 1 &&
                    mEditorClipArr.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE)
            {
                AnalyticsHelper.logEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
            }

            //导出主题
            if(mEditorClipArr.getFxThemeU3DEntity() != null)
            {
                matter_json.put("是否使用主题", "是");
                AnalyticsHelper.logEvent(context,"OUTPUT_3DTHEME_USED");
                com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                        .trackEvent("EXPORT_MOVIES_THEMES", "ShareResultActivity");
                int themeId = mEditorClipArr.getFxThemeU3DEntity().fxThemeId;
                // A non-zero info value takes the theme name from a string resource. Otherwise the
                // theme is looked up in the material table, and that row must exist, because
                // materialName is read without a null check.
                if(MaterialConfig.getThemeInfo(themeId,1) != 0)
                {
                    AnalyticsHelper.logEvent(context, MaterialConfig.getThemeString(themeId, 4));
                    matter_json.put("主题", getString(MaterialConfig.getThemeInfo(themeId, 2)));
                    theme_name = getString(MaterialConfig.getThemeInfo(themeId, 2));
                }
                else
                {
                    AnalyticsHelper.logEvent(context,
                            "OUTPUT_3DTHEME_" + themeId);
                    SiteInfoBean infoBean = VideoEditorApplication.getInstance()
                            .getMaterialManager().materialDao.getMaterialById(themeId);
                    matter_json.put("主题", infoBean.materialName);
                    theme_name = infoBean.materialName;
                }
                // Theme ids of 1 or below skip the prologue and epilogue checks.
                if ( mEditorClipArr.getFxThemeU3DEntity().fxThemeId > 1){
                    ThemeEffectEntity oldFlag = null,newFlag = null;
                    // The scan keeps the last entry of type 3 and of type 4 seen, and stops as
                    // soon as both are found.
                    for (ThemeEffectEntity fxThemeU3DEntity : mEditorClipArr.getFxThemeU3DEntity().u3dThemeEffectArr) {
                        if (fxThemeU3DEntity.type == 3) {
                            oldFlag = fxThemeU3DEntity;
                        }
                        if (fxThemeU3DEntity.type == 4) {
                            newFlag = fxThemeU3DEntity;
                        }
                        if (oldFlag != null && newFlag != null) break;
                    }

                    // The removed-prologue event needs both a type 3 entry and clipStartFlag
                    // false; type 4 and clipEndFlag work the same way for the epilogue.
                    if (!mEditorClipArr.getFxThemeU3DEntity().clipStartFlag && oldFlag != null) {
                        AnalyticsHelper.logEvent(context, "THEME_TITLE_REMOVE_PROLOGUE");
                    }
                    if (!mEditorClipArr.getFxThemeU3DEntity().clipEndFlag && newFlag != null) {
                        AnalyticsHelper.logEvent(context, "THEME_TITLE_REMOVE_EPILOGUE");
                    }
                }
            }
            else
            {
                matter_json.put("是否使用主题", "否");
            }

            // With an empty clip list, no filter, transition, reverse or image-length entries are
            // written.
            if(mEditorClipArr.getClipArray() != null &&
                    mEditorClipArr.getClipArray().size() > 0)
            {
                ArrayList<MediaClip> clipArray = mEditorClipArr.getClipArray();
                Boolean isUseFilter = false;
                Boolean isUseTrans = false;
                //是否使用了非主题自带的滤镜
                boolean hasNonThemeFilter = false;
                int tempLength = 0;
                //所有图片片段的时长是否都一样
                boolean isSameLength=true;
                //是否有反转视频片段
                boolean has_reverse=false;
                for(int i = 0; i < clipArray.size(); i++)
                {
                    MediaClip clip = clipArray.get(i);

                    // Every clip must carry fxFilterEntity and fxTransEntityNew, because both are
                    // read without null checks.
                    int filteId = MaterialConfig.getFilterInfo(clip.fxFilterEntity.filterId,0);
                    // Only filter indices 1 to 31 count as a used filter; 0 and 32 or above are
                    // treated as no filter.
                    if(filteId < 32 && filteId>0)
                    {
                        String filterName = MaterialConfig.getFilterString(clip.fxFilterEntity.filterId, 4);
                        AnalyticsHelper.logEventLabel(context,
                                "SHARE_OUTPUT_VIDEO_WITH_FILTER_ID", filterName);
                        AnalyticsHelper.logEvent(context, filterName);
                        AnalyticsHelper.logEventLabel(context,
                                "OUTPUT_VIDEO_WITH_FILTER_ID", ""+filteId);
                        isUseFilter = true;
                        // A filter that came with the theme still sets isUseFilter. Only a
                        // non-theme filter sets hasNonThemeFilter, which drives
                        // EXPORT_FILTER_THEME_EXCLUDED.
                        if (!hasNonThemeFilter&&!clip.fxFilterEntity.isTheme){
                            hasNonThemeFilter=true;
                        }
                    }

                    int transId = MaterialConfig.getTransIndex(clip.fxTransEntityNew.transId);
                    // Only indices 1 to length-1 are reported as a used transition. Index 0 is the
                    // name logged when no clip has a transition.
                    if(transId < EditorActivity.transEventNames.length && transId>0)
                    {
                        String transName = EditorActivity.transEventNames[transId];
                        AnalyticsHelper.logEventLabel(context,
                                "SHARE_OUTPUT_VIDEO_WITH_TRANS_ID", transName);
                        AnalyticsHelper.logEvent(context, transName);
                        AnalyticsHelper.logEventLabel(context,
                                "OUTPUT_VIDEO_WITH_TRANS_ID",""+transId);
                        isUseTrans = true;
                    }

                    //是否包含反转视频
                    if (clip.mediaType!=VideoEditData.IMAGE_TYPE){
                        if (clip.isVideoReverse){
                            if (!has_reverse){
                                has_reverse=true;
                            }
                            // Durations are in milliseconds: 1 to 30000 is the 1s to 30s bucket,
                            // 30001 to 60000 is the next one, and so on.
                            if (clip.duration> 0 &&
                                    clip.duration<=30000){
                                AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_DURATION_1S_30S");
                            }else if (clip.duration>30000&&clip.duration<=60000){
                                AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_DURATION_31S_60S");
                            }else if (clip.duration>60000&&clip.duration<=90000){
                                AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_DURATION_61S_90S");
                            }else if (clip.duration>90000&&clip.duration<=120000){
                                AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_DURATION_91S_120S");
                            }else if (clip.duration>120000&&clip.duration<=180000){
                                AnalyticsHelper.logEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
                            }else if (clip.duration>180000){
                                AnalyticsHelper.logEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                            }
                        }
                    }
                    //多张图片时长统计
                    if (clip.mediaType==VideoEditData.IMAGE_TYPE) {
                        // tempLength is seeded only when clip 0 is an image. If clip 0 is a video,
                        // it stays 0 and any later image with a non-zero duration clears
                        // isSameLength. For example, [video, image 3000, image 3000] gives 3000 !=
                        // 0, so no 时长 key is written.
                        if(i==0) {
                            tempLength=clip.duration;
                        }else {
                            if (tempLength!=clip.duration)
                                isSameLength=false;
                        }
                    }
                }
                
                //是否使用主题滤镜统计，区分滤镜与主题滤镜
                if (hasNonThemeFilter){
                    AnalyticsHelper.logEvent(context,"EXPORT_FILTER_THEME_EXCLUDED");
                }

                if(has_reverse){
                    AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_WITH_REVERSE");
                }


                //图片时长
                if (isSameLength){
                    matter_json.put("时长", tempLength);
                }
                
                
                if (!isUseFilter)
                {
                    matter_json.put("是否使用滤镜", "否");
                    AnalyticsHelper.logEvent(context,
                            MaterialConfig.getFilterString(MaterialConfig.getFilterId(0), 4));
                }
                else
                {
                    matter_json.put("是否使用滤镜", "是");
                    AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_WITH_FILTER");
                    com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                            .trackEvent("EXPORT_MOVIES_FILTER", "ShareResultActivity");
                }

                if (!isUseTrans) {
                    matter_json.put("是否使用转场", "否");
                    AnalyticsHelper.logEvent(context, EditorActivity.transEventNames[0]);
                }
                else
                {
                    matter_json.put("是否使用转场", "是");
                    AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_WITH_TRANS");
                    com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                            .trackEvent("EXPORT_MOVIES_TRANSITION", "ShareResultActivity");
                }
            }


            //当音乐集合不为空时，遍历内外置音乐
            ArrayList<SoundEntity> soundList = mEditorClipArr.getSoundList();
            if(soundList != null &&
                    soundList.size() > 0)
            {

                // editorMode must be non-null whenever there is music, because equalsIgnoreCase is
                // called on it directly.
                if( editorMode.equalsIgnoreCase("editor_mode_easy"))
                {
                // theme_name is empty when no theme is used, so the label is then just the first
                // track name.
                AnalyticsHelper.logEventLabel(context,"OUTPUT_WITH_DUMMY_THEME_MUSIC_ID",theme_name+soundList.get(0).name);
                }
                AnalyticsHelper.logEvent(context, "OUTPUT_MUSIC_USED");
                com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                        .trackEvent("EXPORT_MOVIES_MUSIC", "ShareResultActivity");
                com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                        .trackEvent("EXPORT_MOVIES_MULTIMUSIC", "ShareResultActivity");
                // Only the first track is sent to sendLengthEvent.
                sendLengthEvent(soundList.get(0).local_path, "Music");
                // hasMusic is static and is overwritten on every report, so it reflects the most
                // recent export.
                hasMusic = true;

                for(int i = 0 ; i < soundList.size() ; i ++)
                {
                    // A track whose path contains appStorageDir counts as inside music. The event
                    // is logged once per track, so one export can log both kinds.
                    if (!soundList.get(i).getLocal_path().contains(StorageConfig.appStorageDir))
                    {
                        AnalyticsHelper.logEvent(context,"OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
                    }
                    else
                    {
                        AnalyticsHelper.logEvent(context,"OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
                        AnalyticsHelper.logEventLabel(context, "OUTPUT_MUSIC_HAS_INSIDE_MUSIC_ID",soundList.get(0).name);
                    }
                }
            }
            else
            {
                hasMusic = false;
            }

            // An empty clip list leaves onlyPic true, so it is reported as a photo-only slideshow.
            boolean onlyPic = true;
            for(MediaClip clip:mEditorClipArr.getClipArray())
            {
                if (onlyPic && clip.mediaType!=VideoEditData.IMAGE_TYPE){
                    onlyPic = false;
                }
                if (!onlyPic){
                    break;
                }
            }


            boolean has_sound = false;
            int  sound_count = 0;
            {
                if( mEditorClipArr.getVoiceList() != null && mEditorClipArr.getVoiceList().size() > 0) {
                    has_sound = true;
                    sound_count = mEditorClipArr.getVoiceList().size();
                    com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                            .trackEvent("EXPORT_MOVIES_SOUNDEFFECT", "ShareResultActivity");
                }
            }



            boolean has_text = false;
            int font_type = 0;
            {
                if("0".equals("0") && mEditorClipArr.getTextList() != null &&
                        mEditorClipArr.getTextList().size() > 0) {
                    has_text = true;
                    // font_type comes from the first subtitle only and must parse as an integer; a
                    // NumberFormatException is not caught by the JSONException handler. Adding 1
                    // keeps 0 for "no text", so font 0 is reported as OUTPUT_FONT_TYPE_1.
                    font_type = Integer.valueOf(mEditorClipArr.getTextList().get(0).font_type);
                    font_type = font_type + 1;
                }
            }

            boolean isU3dSubtitle = false;
            boolean isBold = false;
            boolean isShadow = false;
            boolean isSkew = false;
            boolean isTextAlpha = false;
            boolean isTextAlignLeft = false;
            boolean isTextAlignMiddle = false;
            boolean isTextAlignRight = false;
            {
                    if(mEditorClipArr.getTextList() != null &&
                            mEditorClipArr.getTextList().size() > 0) {
                        for(TextEntity textEntity:mEditorClipArr.getTextList()) {
                            AnalyticsHelper.logEventLabel(context,
                                    "OUTPUT_SUBTITLE_EFFECT_USED_ID", textEntity.TextId+"");
                            // Each style flag logs its event at most once per export, while the
                            // subtitle id label above is logged for every text entity.
                            if(!isU3dSubtitle &&
                                    !TextUtils.isEmpty(textEntity.subtitleU3dPath)) {
                                Logger.log("111111","hasSubTitleEffect");
                                isU3dSubtitle = true;
                            }

                            if(!isBold && textEntity.isBold) {
                                AnalyticsHelper.logEvent(context,"OUTPUT_FONT_SETTING_BOLD");
                                isBold = true;
                            }

                            if(!isShadow && textEntity.isShadow) {
                                AnalyticsHelper.logEvent(context,"OUTPUT_FONT_SETTING_SHADOW");
                                isShadow = true;
                            }

                            if(!isSkew && textEntity.isSkew) {
                                AnalyticsHelper.logEvent(context, "OUTPUT_FONT_SETTING_ITALIC");
                                isSkew = true;
                            }

                            // Alpha 255 is fully opaque; any other value counts as changed
                            // opacity.
                            if(!isTextAlpha && textEntity.textAlpha != 255) {
                                AnalyticsHelper.logEvent(context, "OUTPUT_FONT_SETTING_OPACITY_NOT_100");
                                isTextAlpha = true;
                            }

                            // 对齐方式发生改变
                            if(!isTextAlignLeft &&
                                    textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit &&
                                    textEntity.subtitleTextAlign == 1) {
                                AnalyticsHelper.logEvent(context,"OUTPUT_FONT_SETTING_LEFT");
                                isTextAlignLeft = true;
                            }

                            if(!isTextAlignMiddle &&
                                    textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit &&
                                    textEntity.subtitleTextAlign == 2) {
                                AnalyticsHelper.logEvent(context,"OUTPUT_FONT_SETTING_MIDDLE");
                                isTextAlignMiddle = true;
                            }

                            if(!isTextAlignRight &&
                                    textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit &&
                                    textEntity.subtitleTextAlign == 3) {
                                AnalyticsHelper.logEvent(context,"OUTPUT_FONT_SETTING_RIGHT");
                                isTextAlignRight = true;
                            }
                        }
                    }
            }


            boolean has_3d_fx_sound = false;
            {
                if( mEditorClipArr.getFxU3DEntityList() != null && mEditorClipArr.getFxU3DEntityList().size() > 0)
                {
                    for( int i =0;i < mEditorClipArr.getFxU3DEntityList().size(); i++)
                    {
                        // This is set inside the loop, so it becomes true only when the list has
                        // at least one entry.
                        has_3d_fx_sound = true;
                        FxU3DEntity fxU3DEntity = (FxU3DEntity) mEditorClipArr.getFxU3DEntityList().get(i);
                        int fxId = fxU3DEntity.fxId;
                        if(FxConfig.getFxInfo(fxId, 1).intValue() != 0)
                        {
                            String eventNamePre =FxConfig.getFxString(fxId, 4);
                            AnalyticsHelper.logEventLabel(context,
                                    "SHARE_OUTPUT_3DFXSOUND_IN_ID", eventNamePre);
                            AnalyticsHelper.logEvent(context, eventNamePre);
                            AnalyticsHelper.logEventLabel(context,
                                    "OUTPUT_3DFXSOUND_IN_ID", "" + fxId);
                        }else{
                            AnalyticsHelper.logEventLabel(context,
                                    "SHARE_OUTPUT_3DFXSOUND_ID", ""+fxId);
                            AnalyticsHelper.logEvent(context,
                                    "OUTPUT_3DFXSOUND_"+fxId);
                            AnalyticsHelper.logEventLabel(context,
                                    "OUTPUT_3DFXSOUND_ID", ""+fxId);

                            VideoEditorApplication.getInstance().getMaterialManager().materialDao.getMaterialById(fxId);
                        }
                    }
                    // The count label is sent only above 10 entries; exactly 10 sends nothing.
                    if (mEditorClipArr.getFxU3DEntityList().size()>10) {
                        AnalyticsHelper.logEventLabel(context,
                                "OUTPUT_3DFXSOUND_GT_10",""+ mEditorClipArr.getFxU3DEntityList().size());
                    }
                }
            }


            {
                if( mEditorClipArr.getDrawStickerList() != null && mEditorClipArr.getDrawStickerList().size() > 0)
                {
                    matter_json.put("是否使用涂鸦", "是");
                    matter_json.put("使用涂鸦数", mEditorClipArr.getDrawStickerList().size());
                    com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                            .trackEvent("EXPORT_MOVIES_DRAW", "ShareResultActivity");
                }
                else
                {
                    matter_json.put("是否使用涂鸦", "否");
                }

                if( mEditorClipArr.getGifStickerList() != null && mEditorClipArr.getGifStickerList().size() > 0)
                {
                    com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                            .trackEvent("EXPORT_MOVIES_GIF", "ShareResultActivity");
                    boolean has_giphy = false;
                    int m_giphyNum = 0;
                    boolean has_local = false;
                    for (FxStickerEntity fxStickerEntity : mEditorClipArr.getGifStickerList()) {
                        // Stickers with a null resName are ignored and count as neither online nor
                        // local.
                        if (fxStickerEntity.resName == null) {
                            continue;
                        } else if (fxStickerEntity.resName.equals("UserAddOnlineGif")) {
                            has_giphy = true;
                            m_giphyNum++;
                        } else if (fxStickerEntity.resName.equals("UserAddLocalGif")) {
                            has_local = true;
                        }
                    }

                    if(has_giphy)
                    {
                        AnalyticsHelper.logEvent(context,"OUTPUT_GIF_GIPHY_USED");
                        matter_json.put("是否使用来自GIPHY的GIF", "是");
                        // Online GIF counts are bucketed as 1 to 5, 6 to 10, and 11 or more.
                        if(m_giphyNum > 10)
                        {
                            AnalyticsHelper.logEvent(context,"OUTPUT_GIF_GIPHY_USED_GT_10");
                        }else if(m_giphyNum > 5 && m_giphyNum<=10)
                        {
                            AnalyticsHelper.logEvent(context,"OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
                        }else
                        {
                            AnalyticsHelper.logEvent(context,"OUTPUT_GIF_GIPHY_USED_LE_5");
                        }
                    }
                    else
                    {
                        matter_json.put("是否使用来自GIPHY的GIF", "否");
                    }
                    if(has_local)
                    {
                        matter_json.put("是否使用来自本地的GIF", "是");
                        AnalyticsHelper.logEvent(context,"OUTPUT_GIF_LOCAL_USED");
                    }
                    else
                    {
                        matter_json.put("是否使用来自本地的GIF", "否");
                    }
                }
            }

            // 是否使用过特效
            if(has_3d_fx_sound)
            {
                matter_json.put("是否使用特效", "是");
                AnalyticsHelper.logEventLabel(context,
                        "OUTPUT_3DFXSOUND_USED", ""+ mEditorClipArr.getFxU3DEntityList().size());
                com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                        .trackEvent("EXPORT_MOVIES_FX", "ShareResultActivity");
            }
            else
            {
                matter_json.put("是否使用特效", "否");
            }
            // 是否使用过字幕特效
            if(isU3dSubtitle)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_SUBTITLE_EFFECT_USED");
                matter_json.put("是否使用字幕特效", "是");
            }
            else
            {
                matter_json.put("是否使用字幕特效", "否");
            }

            //是否使用录音
            if(has_sound) {
                AnalyticsHelper.logEvent(context,"OUTPUT_VOICE_USED");
                matter_json.put("是否使用录音", "是");
                matter_json.put("使用录音个数", sound_count);
            }
            else
            {
                matter_json.put("是否使用录音", "否");
            }

            //是否使用字幕
            if(has_text) {
                AnalyticsHelper.logEvent(context,"OUTPUT_SUBTITLE_USED");
                matter_json.put("是否使用字幕", "是");
                com.obsavel.videoeditor.windowmanager.EventTracker.AnalyticsTracker.getInstance(context)
                        .trackEvent("EXPORT_MOVIES_TEXT", "ShareResultActivity");
            }
            else
            {
                matter_json.put("是否使用字幕", "否");
            }

            //是否是只有图片的Slideshow
            if(onlyPic) {
                matter_json.put("Slideshow导出(只有图片片段)", "是");
                AnalyticsHelper.logEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
            }
            else{
                matter_json.put("Slideshow导出(只有图片片段)", "否");
            }


            //是否使用字体
                AnalyticsHelper.logEvent(context,"OUTPUT_FONT_TYPE_"+font_type);


            int video_total_duration = mEditorClipArr.getTotalDuration();
            //导出视频时长为00:00:00-00:00:10
            if(video_total_duration <= 10000)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_DURATION_UNDER_10S");
            }else if(video_total_duration >10000 && video_total_duration<=30000)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_DURATION_10S_30S");
            }else if(video_total_duration > 30000 && video_total_duration<=60000)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_DURATION_30S_60S");
            }else if(video_total_duration > 60000 && video_total_duration<=120000)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_DURATION_60S_2MIN");
            }
            else if(video_total_duration > 120000 && video_total_duration<=180000)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_DURATION_2MIN_3MIN");
            }else if(video_total_duration > 180000 && video_total_duration<=300000)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_DURATION_3MIN_5MIN");
            }else{
                AnalyticsHelper.logEvent(context,"OUTPUT_DURATION_5MIN_BEYOND");
            }

            //音乐统计
            if(soundList != null &&
                    soundList.size() > 0)
            {
                // Any exception in the music bucketing is printed and ignored, so the clip and
                // size events below still run.
                try{
                    if(soundList.size() == 1)
                    {
                        SoundEntity soundEntity = soundList.get(0);

                        // A single track counts as full-length background music when it starts
                        // within 150 ms of the video start and ends no more than 150 ms before the
                        // end. For a 60000 ms video, a track from 100 to 59900 logs
                        // OUTPUT_MUSIC_SINGLE; a track starting at 200 logs OUTPUT_MUSIC_MULTI_1.
                        boolean is_full_music = (soundEntity.gVideoStartTime <= 150
                                && soundEntity.gVideoEndTime >= video_total_duration - 150);
                        //导出视频音乐为单背景音乐
                        if(is_full_music)
                        {
                            AnalyticsHelper.logEvent(context,"OUTPUT_MUSIC_SINGLE");
                        }else{
                            AnalyticsHelper.logEvent(context,"OUTPUT_MUSIC_MULTI_1");
                        }
                    }
                    else if(soundList.size() == 2)
                    {
                        //导出视频音乐为多重音乐（两段）
                        AnalyticsHelper.logEvent(context,"OUTPUT_MUSIC_MULTI_2");
                    }
                    else if(soundList.size() == 3)
                    {
                        //导出视频音乐为多重音乐（三段）
                        AnalyticsHelper.logEvent(context,"OUTPUT_MUSIC_MULTI_3");
                    }else if(soundList.size() >= 4)
                    {
                        //导出视频音乐为多重音乐（四段及以上）
                        AnalyticsHelper.logEvent(context,"OUTPUT_MUSIC_MULTI_4_MORE");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            //视频片段统计
            for(MediaClip clipObj : mEditorClipArr.getClipArray())
            {
                // mediaType 0 is reported as Video, and every other type as Image.
                if(clipObj.mediaType == 0)
                {
                    sendLengthEvent(clipObj.path,"Video");
                }else{
                    sendLengthEvent(clipObj.path,"Image");
                }
            }

            // Square output is the only aspect ratio given its own event.
            if(MaterialConfig.outputWidth == MaterialConfig.outputHeight)
            {
                AnalyticsHelper.logEvent(context,"OUTPUT_VIDEO_MODE_SIZE_1_1");
            }

            // Only modes 1, 2 and 3 write a 导出方式 key; the default 0 writes none.
            if(exportMode2 == 1)
                matter_json.put("导出方式", "快速导出");
            else if(exportMode2 == 2)
                matter_json.put("导出方式", "高清导出");
            else if(exportMode2 ==3)
                matter_json.put("导出方式","1080P导出");
            TrackUtil.trackEvent("导出视频成功", matter_json);

        }catch(JSONException e)
        {
            e.printStackTrace();
        }

        // This block is independent of the one above, so the duration breakdown is sent even if
        // the first report failed. Its buckets differ from the event buckets: here 3 to 5 minutes
        // is split at 240000 ms.
        JSONObject matter_json_1 = new JSONObject();
        try{
            int video_total_duration = mEditorClipArr.getTotalDuration();
            //导出视频时长为00:00:00-00:00:10
            if(video_total_duration <= 10000)
            {
                matter_json_1.put("小于等于10s", "是");
            }else if(video_total_duration >10000 && video_total_duration<=30000)
            {
                matter_json_1.put("11s-30s","是");
            }else if(video_total_duration > 30000 && video_total_duration<=60000)
            {
                matter_json_1.put("31s-60s","是");
            }else if(video_total_duration > 60000 && video_total_duration<=120000)
            {
                matter_json_1.put("61s-2min","是");
            }
            else if(video_total_duration > 120000 && video_total_duration<=180000)
            {
                matter_json_1.put("2min-3min","是");
            }else if(video_total_duration > 180000 && video_total_duration<=240000)
            {
                matter_json_1.put("3min-4min","是");
            }
            else if(video_total_duration > 240000 && video_total_duration<=300000)
            {
                matter_json_1.put("4min-5min","是");
            }
            else if(video_total_duration > 300000)
            {
                matter_json_1.put("大于5min","是");
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        // This is sent outside the try, so a failed put still sends whatever keys were added,
        // possibly none.
        TrackUtil.trackEvent("导出成功的视频时长", matter_json_1);


        //使用背景颜色时的统计
        if(mEditorClipArr.background_color > 0)
        {
            // background_color is 1-based: color 1 maps to eventNames[0]. Values above
            // eventNames.length are out of range.
            AnalyticsHelper.logEvent(context,BackgroundColorConfig.eventNames[mEditorClipArr.background_color - 1]);
        }
        
        // A null sourceActivity skips this event.
        if(sourceActivity!=null&&sourceActivity.equalsIgnoreCase("gif_photo_activity")){
         // 制作gif动态图导出的
        	AnalyticsHelper.logEvent(context,"OUTPUT_GIF_MODE_SUCCESS");
        }
        
    }

}
