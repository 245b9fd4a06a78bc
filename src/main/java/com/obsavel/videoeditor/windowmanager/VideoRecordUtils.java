/*
 * Static helpers for a screen recorder and video editor. They query the device's AVC encoders,
 * pick the one with the largest size range, and choose a recording resolution that encoder
 * accepts. They also register files with MediaStore, open a video in the editor, share it, open an
 * app or its store page, and turn source keys into analytics labels. selectRecordResolution drives
 * the resolution path: it walks indices through getResolutionSize and isResolutionSupported, saves
 * the first index that passes, and posts ResolutionChangedEvent. Shared static state is the
 * encoder cache, filled on the first getEncodersForType call, and the profile and level name
 * tables, which profileLevelToString fills on first use.
 */
package com.obsavel.videoeditor.windowmanager;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Range;
import android.util.SparseArray;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;

import io.reactivex.schedulers.Schedulers;

import counter.ResolutionChangedEvent;

import logging.Logger;

import app.audiomix.FileManager;

import vip.AdSwitchUtil;
import app.ads.AdManager;
import analytics.AnalyticsTracker;
import storage.StorageHelper;

public class VideoRecordUtils {
    /**
     * Set by the first getEncodersForType call and returned unchanged by every later call,
     * whatever MIME type that later call asks for.
     */
    private static MediaCodecInfo[] sCachedEncoders;
    /**
     * The three name tables map a CodecProfileLevel constant's int value to its field name;
     * initProfileLevelNames fills them by reflection, and they stay empty until
     * profileLevelToString runs.
     */
    static SparseArray<String> sAACProfileNames = new SparseArray<>();
    static SparseArray<String> sAVCProfileNames = new SparseArray<>();
    static SparseArray<String> sAVCLevelNames = new SparseArray<>();
    public static final String[] resolutionLabels;
    public static final int resolutionCount;

    static {
        new SparseArray<>();
        // Index order here matches getResolutionSize and getResolutionLabel for indices 0 to 4, so
        // resolutionCount is 5.
        resolutionLabels = new String[]{"1080P", "720P", "480P", "360P", "240P"};
        resolutionCount = resolutionLabels.length;
    }

    /**
     * Scales by the display density and then truncates to int, e.g. 10 dp at density 2.625 gives
     * 26.25, returned as 26.
     */
    static public int dpToPx(Context context, int i) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns a list of available encoders for a given MIME type. The first result is cached.
     */
    public static MediaCodecInfo[] getEncodersForType(String mimeType) {
        // Because the cache is keyed on nothing, the MIME type only matters on the very first
        // call.
        if (sCachedEncoders != null) {
            return sCachedEncoders;
        }

        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = list.getCodecInfos();
        List<MediaCodecInfo> result = new ArrayList<>(infos.length);
        for (MediaCodecInfo info : infos) {
            // Decoders are dropped; only encoders can enter the result.
            if (!info.isEncoder()) {
                continue;
            }

            // A codec that lacks the type either throws IllegalArgumentException or yields null,
            // and both cases skip it.
            try {
                // throws exception for invalid mime type
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mimeType);
                if (caps == null) {
                    continue;
                }
            } catch (IllegalArgumentException iae) {
                continue;
            }
            result.add(info);
        }

        // Even an empty array is cached, so a device with no matching encoder is never queried
        // again in this process.
        sCachedEncoders = result.toArray(new MediaCodecInfo[result.size()]);
        return sCachedEncoders;
    }


    /**
     * Gets the URI of the file associated with the provided path, inserting the row if necessary.
     */
    public static Uri getMediaUri(final Context context, String path, String[] mimeType) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE},
                    MediaStore.Files.FileColumns.DATA + "=? ",
                    new String[]{path}, null);

            // The cursor is closed on both branches before anything is returned or inserted.
            if (null != cursor && cursor.moveToFirst()) {
                int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                mimeType[0] = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                cursor.close();
                // The URI is built from the row's _ID alone, e.g. _ID 42 gives the external files
                // URI ending in /42.
                return MediaStore.Files.getContentUri("external", fileId);
            } else {
                if (null != cursor) {
                    cursor.close();
                }
                File file = new File(path);
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.DATA, path);

                    // For "/sdcard/a.mp4" the extension is "mp4" and the type "video/mp4". With no
                    // extension, mimeType[0] is left as the caller set it and no MIME column is
                    // written.
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
                    if (!TextUtils.isEmpty(fileExtension)) {
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                        if (!TextUtils.isEmpty(type)) {
                            mimeType[0] = type;
                            values.put(MediaStore.Files.FileColumns.MIME_TYPE, type);
                        } else {
                            mimeType[0] = null;
                        }
                    }
                    values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
                    // MediaStore dates are in seconds, while lastModified is in milliseconds.
                    values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);

                    return context.getContentResolver().insert(
                            MediaStore.Files.getContentUri("external"), values);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成统计数据，把来源标识转换为可读的来源名称
     */
    public static Bundle buildAnalyticsBundle(String action, String from) {
        switch (from) {
            case "float_ad":
                from = "广告";
                break;
            case "themeId":
            case "choose_theme":
            case "tools_click_theme":
                from = "主题";
                break;
            case "VIP_BELOW":
            case "first_in":
            case "record_finish":
            case "home":
                from = "第一次进入APP或首页或录制完成";
                break;
            case "first_in_vip":
                from = "每天第一次订阅页";
                break;
            case "record_finish_8_min":
                from = "录制超时订阅";
                break;
            case "RECORD_720P":
            case "RECORD_720P_REWARD_ADS":
            case "record_1080p_setting":
            case "record_1080p_float":
            case "RECORD_2K":
            case "RECORD_2K_FLOAT":
            case "export_720p":
            case "export_gif":
                from = "录制或导出分辨率选择";
                break;
            case "tools_click_personalized_watermark":
            case "personalize_watermark":
            case "personalize_watermark_once":
                from = "自定义水印";
                break;
            case "tools_click_watermark":
            case "watermark":
            case "float_watermark":
                from = "水印";
                break;
            case "mosaic":
                from = "马赛克";
                break;
            case "tools_click_crop":
                from = "裁切";
                break;
            case "pro_materials"://录屏素材
            case "material_id":
                from = "素材";
                break;
            case "compress_list":
            case "compress":
            case "compress_tool":
            case "compress_guide_export":
                from = "压缩";
                break;
            case "key_membership_support":
                from = "VIP_设置页_会员支持";
                break;
            case "tirm_tool":
            case "tirm_edit":
                from = "剪裁时长片段";
                break;
            case "export_success_first":
                from = "编辑导出成功";
                break;
            case "trim_zone":
                from = "裁剪视频区域";
                break;
        }
        // The bundle always carries exactly the keys "action" and "from".
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("from", from);
        return bundle;
    }

    /**
     * The label of a paywall event: the screen's tag, followed by where the paywall was opened
     * from when that is known ("GoogleVipBuyActivity_home").
     */
    public static String getFirebaseEventTAG(String tag, String typeKey) {
        // A null or empty typeKey returns the tag with no underscore.
        if (TextUtils.isEmpty(typeKey)) {
            return tag;
        }
        return tag + "_" + typeKey;
    }

    /**
     * The greedy match removes everything up to the last non-digit that is followed by digits, so
     * "level12" gives "12" and "a1b23" gives "23". A string with no such non-digit, e.g. "123" or
     * "abc", is returned unchanged.
     */
    public static String getTrailingDigits(String sumLevel) {
        return sumLevel.replaceAll(".*[^\\d](?=(\\d+))", "");
    }

    /**
     * 从字符串中获取首个小数
     */
    public static float parseFirstFloat(String text) {
        // Zero is returned when no number is found or when parsing throws, which includes a null
        // text.
        float f = 0;
        try {
            if (text.contains(",")) {
                //判断是否包含","
                int index = -1;
                // When both separators appear, the last "." is the decimal point and commas count
                // as thousands separators; with only commas, the last comma is the decimal point.
                if (text.contains(".") && text.contains(",")) {
                    //包含小数点
                    index = text.lastIndexOf(".");
                } else if (text.contains(",")) {
                    index = text.lastIndexOf(",");
                }

                if (index != -1) {
                    // Example: "US$1,234.56" splits into whole "US$1,234" and fraction "56".
                    // "12,50 €" splits into whole "12" and fraction "50 €".
                    String fractionText = text.substring(index + 1);
                    String wholeText = text.substring(0, index);
                    System.out.println("s1:" + wholeText);
                    System.out.println("s2:" + fractionText);

                    // The leading non-digits become empty entries, so "US$1,234" yields three
                    // empty strings before "1,234", and the loop skips to that first non-empty
                    // run.
                    String[] split = wholeText.split("[^0-9,]");
                    for (int i = 0; i < split.length; i++) {
                        String value = split[i];

                        if (!TextUtils.isEmpty(value)) {
                            System.out.println("values:" + value);
                            value = value.replace(",", "");

                            // If the fraction holds no digit run, the raw fraction text is used.
                            // For "5," that is empty, which gives "5." and parses as 5.0.
                            String decimalPart = fractionText;
                            // The outer array is overwritten here, but the break below ends the
                            // outer loop before it is read again.
                            split = fractionText.split("[^0-9,]");
                            for (int j = 0; j < split.length; j++) {
                                if (!TextUtils.isEmpty(split[j])) {
                                    decimalPart = split[j];
                                    break;
                                }
                            }
                            // Continuing the examples: "1234" plus "56" parses to 1234.56, and
                            // "12" plus "50" parses to 12.5.
                            value += "." + decimalPart;

                            System.out.println("" + value);
                            f = Float.parseFloat(value);
                            System.out.println("parsed:" + f);

                            break;
                        } else {
                            System.out.println("empty index:" + i);
                        }
                    }
                }
            } else {
                //过滤非小数符号
                String[] split = text.split("[^0-9.]");
                for (int i = 0; i < split.length; i++) {
                    String value = split[i];
                    if (!TextUtils.isEmpty(value)) {
                        f = Float.parseFloat(value);
                        System.out.println(f);
                        break;
                    }

                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return f;
    }

    /**
     * 获取当前线程的调用栈
     */
    public static StringBuilder getStackTraceString() {
        // The captured frames include this method and Thread.getStackTrace itself near the top.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // The output starts with a newline and puts one frame on each line.
        sb.append("\n");
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            sb.append(stackTraceElement.toString());
            sb.append("\n");
        }
        return sb;
    }


    public static MediaCodecInfo.VideoCapabilities getBestAvcCapabilities(MediaCodecInfo[] codecInfos) {
        // Passing null means the chosen codec's name is not reported back.
        return findBestAvcCodec(codecInfos, null);
    }

    /**
     * The array must hold at least one codec, which is the default choice. With more than one,
     * each codec with AVC capabilities replaces the current best when its maximum width and height
     * are both at least the best so far. Ties therefore go to the later codec: if A allows
     * 1920x1088 and B and C both allow 4096x2176, C wins. outMimeType[0], when given, receives the
     * codec's name.
     */
    public static MediaCodecInfo.VideoCapabilities findBestAvcCodec(MediaCodecInfo[] codecInfos, String[] outMimeType) {
        // Starting at 0..0 makes the first codec with AVC capabilities always win the comparison.
        Range<Integer> bestRangeWidth = Range.create(0, 0);
        Range<Integer> bestRangeHeight = Range.create(0, 0);
        MediaCodecInfo bestCodec = codecInfos[0];
        if (codecInfos.length > 1) {
            for (MediaCodecInfo codecInfo : codecInfos) {
                String[] types = codecInfo.getSupportedTypes();
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                // Codecs whose lookup returns null are skipped; they do not stop the search.
                if (capabilities == null) {
                    continue;
                }
                //获取编码器支持的最大宽高
                Range<Integer> widthRange = capabilities.getVideoCapabilities().getSupportedWidths();
                Range<Integer> heightRange = capabilities.getVideoCapabilities().getSupportedHeights();
                boolean findBestCodec = ((widthRange.getUpper() >= bestRangeWidth.getUpper()) &&
                        (heightRange.getUpper() >= bestRangeHeight.getUpper()));
                if (findBestCodec) {
                    Logger.log("max:" + widthRange + "x" + heightRange + " " + "name:" + codecInfo.getName() + " " + Arrays.toString(types));
                    bestRangeWidth = widthRange;
                    bestRangeHeight = heightRange;
                    bestCodec = codecInfo;
                }
            }
        } else {
            // With a single codec no comparison runs, so the logged ranges are still the 0x0
            // starting values.
            Logger.log("only one AVC CODEC:" + bestRangeWidth + "x" + bestRangeHeight + " " + "name:" + bestCodec.getName());
        }
        if (outMimeType != null) {
            if (outMimeType.length > 0) {
                outMimeType[0] = bestCodec.getName();
            }
        }
        // Capabilities are read again from the chosen codec, so the returned object always belongs
        // to bestCodec.
        MediaCodecInfo.CodecCapabilities capabilities = bestCodec.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

        return capabilities.getVideoCapabilities();
    }

    /**
     * Logs the click, turns a content URI into a file path, and stops with a toast if the file is
     * too big or its format unsupported. It then loads the clip into a new MediaDatabase and opens
     * EditorActivity with that database as an extra. Every failure returns before the editor
     * starts.
     */
    public static void openVideoInEditor(Context context, String path) {
        WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_EDIT");
        AnalyticsTracker.forContext(context).logAction("MYVIDEOS_CLICK_EDIT", "RecordVideoListAdapter");
        Uri uri = Uri.parse(path);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // need get real path
            path = VideoRecordUtils.getFilePathFromUri(context, uri);
            if (TextUtils.isEmpty(path)) {
                com.obsavel.videoeditor.tool.ToastUtil.showResText(R.string.unregnizeformat);
                return;
            }
        }

        SystemUtility.isSupVideoFormatPont(path);
        int videoWidth_height[] = Tools.getVideoInfo(path);
        if (FileUtil.isTooBig(context, path, false)) {
            com.obsavel.videoeditor.tool.ToastUtil.showResText(R.string.too_big_video);
            return;
        }
        if (!SystemUtility.isSupportVideoEnFormat(path, videoWidth_height)) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.edit_format_error), -1, Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(context, com.obsavel.videoeditor.activity.EditorActivity.class);
        // The work and temp directories are created before MediaDatabase is built on them.
        String outputFilePath = FileManager.getWorkDir(3);
        FileUtil.createDirectory(outputFilePath);
        String tempPath = FileManager.getTempDir();
        FileUtil.createDirectory(tempPath);
        MediaDatabase mMediaDB = new MediaDatabase(outputFilePath, tempPath);
        // A code other than 0 shows its toast and the editor is not launched.
        switch (mMediaDB.addClip(path, "video", true)) {
            case 1:
                com.obsavel.videoeditor.tool.ToastUtil.showResText(R.string.too_big_video);
                return;
            case 2:
            case 3:
                com.obsavel.videoeditor.tool.ToastUtil.showResText(R.string.unregnizeformat);

                WindowHelper.reportEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");

                return;
            case 4:
                com.obsavel.videoeditor.tool.ToastUtil.showResTextWithGravity(R.string.exceed_cliplimit, -1, Toast.LENGTH_LONG);
                return;
            case 5:
                com.obsavel.videoeditor.tool.ToastUtil.showResTextWithGravity(R.string.exceed_cliplimit_video, -1, Toast.LENGTH_LONG);
                return;
            case 6:
                com.obsavel.videoeditor.tool.ToastUtil.showResTextWithGravity(R.string.add_video_format, -1, Toast.LENGTH_LONG);
                return;
            case 0:
                // Code 0 and any code without a case, through default, go on to launch the editor.
                break;
            case 7:
                com.obsavel.videoeditor.tool.ToastUtil.showResText(R.string.too_big_video);
                return;
            default:
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("load_type", "video");
        // The whole MediaDatabase travels to the editor as a serializable extra under
        // "serializableImgData".
        bundle.putSerializable("serializableImgData", mMediaDB);
        intent.putExtras(bundle);
        intent.putExtra("mainpagerinsert", "mainpagerinsert");
        // From Android 12 on, a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE
        // there. FLAG_UPDATE_CURRENT makes an existing match with request code 0 take these new
        // extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both analytics events are logged before the null check, so a null path still counts as a
     * click. A content URI is shared as is; a plain path becomes a file URI.
     */
    public static void shareVideo(Context context, String path) {
        WindowHelper.reportEvent(context, "MYVIDEOS_CLICK_MORE_SHARE");
        AnalyticsTracker.forContext(context).logAction("MYVIDEOS_CLICK_MORE_SHARE", "RecordVideoListAdapter");
        if (path == null) return;
        Intent share = new Intent();
        Uri uri = Uri.parse(path);
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            File shareFile = new File(path);
            uri = Uri.fromFile(shareFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Temp permission for receiving app to read this file
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = androidx.core.content.FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",//要与在里面配置的authorities一致,
                        shareFile);
            }
        }
        try {
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, "Created byMaster Recorder:http://recorder.example/free\n#Master Recorder");//分享主题
            share.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
            share.setType("video/*");
            Intent chooserIntent = Intent.createChooser(share, "share");
            // NEW_TASK lets the chooser start from a context that is not an Activity.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        } catch (Throwable e) {
            Logger.log(e.toString());
        }


    }

    /**
     * Reads the public fields of CodecProfileLevel and sorts them by name prefix into the three
     * tables, keyed by the field's int value. The modifier test skips only fields that are neither
     * static nor final. If two fields share a value, the later one replaces the earlier name, and
     * a field that cannot be read is simply left out.
     */
    private static void initProfileLevelNames() {
        Field[] fields = MediaCodecInfo.CodecProfileLevel.class.getFields();
        for (Field f : fields) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                continue;
            }

            String name = f.getName();
            SparseArray<String> array;
            if (name.startsWith("AVCProfile")) {
                array = sAVCProfileNames;
            } else if (name.startsWith("AVCLevel")) {
                array = sAVCLevelNames;
            } else if (name.startsWith("AACObject")) {
                array = sAACProfileNames;
            } else {
                continue;
            }

            try {
                int value = f.getInt(null);
                array.put(value, name);
            } catch (IllegalAccessException e) {

            }
        }
    }

    /**
     * Fills the tables when either AVC table is empty, then joins the profile and level names with
     * "-". A value with no matching field falls back to its number, e.g. an unnamed profile 99
     * with a named level gives "99-" followed by the level's field name.
     */
    static String profileLevelToString(MediaCodecInfo.CodecProfileLevel profileLevel){
        String sProfile = null, sLevel = null;
        if (sAVCProfileNames.size() == 0 || sAVCLevelNames.size() == 0) {
            initProfileLevelNames();
        }
        int index = sAVCProfileNames.indexOfKey(profileLevel.profile);
        if (index >= 0) {
            sProfile = sAVCProfileNames.valueAt(index);
        }
        index = sAVCLevelNames.indexOfKey(profileLevel.level);
        if (index >= 0) {
            sLevel = sAVCLevelNames.valueAt(index);
        }
        if (sProfile == null) {
            sProfile = String.valueOf(profileLevel.profile);
        }
        if (sLevel == null) {
            sLevel = String.valueOf(profileLevel.level);
        }
        return sProfile + "-" + sLevel;

    }

    /**
     * True when the saved video path lies under any volume whose state is none of the listed
     * unusable states, e.g. a save path "/storage/ABCD-1234/Movies" under volume
     * "/storage/ABCD-1234". An empty save path or an empty volume list gives false. The loop does
     * not stop early, but one match is enough.
     */
    public static boolean isExternalStorageMounted(Context context) {
        boolean enableExtendClip = false;
        ArrayList<StorageHelper.VolumeInfo> Volumes = StorageHelper.getVolumes(context);
        String videoSavePath = com.obsavel.videoeditor.tool.AppPrefs.getSavePath(context);
        for (int i = 0; i < Volumes.size(); i++) {
            StorageHelper.VolumeInfo volume = Volumes.get(i);
            if (!"removed".equals(volume.getState())
                    && !"bad_removal".equals(volume.getState())
                    && !"mounted_ro".equals(volume.getState())
                    && !"checking".equals(volume.getState())
                    && !"ejecting".equals(volume.getState())
                    && !"nofs".equals(volume.getState())
                    && !"unknown".equals(volume.getState())
                    && !"unmounted".equals(volume.getState())
                    && !"unmountable".equals(volume.getState())
                    && !"shared".equals(volume.getState())
            ) {
                String volumePath = volume.getPath();
                if (!TextUtils.isEmpty(videoSavePath) && videoSavePath.startsWith(volumePath)) {
                    enableExtendClip = true;
                }

            }
        }
        return enableExtendClip;
    }

    /**
     * selectRecordResolution passes the short side as width and the long side as height, e.g. 720
     * and 1280 for index 1. Two alternative sizes are derived from the stored scale and probed
     * against the encoder. A size is then aligned, clamped and finally checked with
     * isSizeSupported. False is returned early only if both probes throw.
     */
    public static boolean isResolutionSupported(Context context, int width, int height, MediaCodecInfo.VideoCapabilities videoCapabilities) {
        Logger.log("before wxh:[" + width + "x" + height + "]");
        int resultHeightTmp = 0;
        int resultWidthTmp = 0;
        // With scale 0.5 and inputs 720 and 1280, resultHeightTmp is 1440 and resultWidthTmp is
        // 640. A scale of 0 leaves both at 0.
        float videoHeightWidthScale = app.prefs2.UserInfoPrefs.getWidthHeightScale(context);
        if (videoHeightWidthScale != 0) {
            resultHeightTmp = (int) (width / videoHeightWidthScale);
            resultWidthTmp = (int) (height * videoHeightWidthScale);
        }
        // Odd results are rounded down to even, e.g. 641 becomes 640.
        if ((resultHeightTmp & 1) == 1) {
            resultHeightTmp = resultHeightTmp - 1;
        }
        if ((resultWidthTmp & 1) == 1) {
            resultWidthTmp = resultWidthTmp - 1;
        }
        Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
        Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();
        Integer supportedWidthLower = supportedWidths.getLower();
        Integer supportedWidthUpper = supportedWidths.getUpper();
        Integer supportedHeightLower = supportedHeights.getLower();
        Integer supportedHeightUpper = supportedHeights.getUpper();
        Logger.log("after wxh:[" + width + "x" + resultHeightTmp + "]");
        Logger.log("after wxh:[" + resultWidthTmp + "x" + height + "]");
        Logger.log("support H:" + supportedHeightLower + "~" + supportedHeightUpper);
        Logger.log("support W:" + supportedWidthLower + "~" + supportedWidthUpper);

        int applyBigValueResult = 0;
        int applySmallValueResult = 0;
        //use bigger value
        try {
            // In the example, 640 < 1280 swaps the pair, so resultWidthTmp becomes 1280 and height
            // 640. The getSupported...For calls throw IllegalArgumentException for a value the
            // encoder cannot take, and the catch then leaves this flag at 0.
            if (resultWidthTmp < height) {
                int bigValue = Math.max(resultWidthTmp, height);
                height = Math.min(resultWidthTmp, height);
                resultWidthTmp = bigValue;
            }
            Range<Integer> tempSupportedHeights = videoCapabilities.getSupportedHeightsFor(resultWidthTmp);
            Range<Integer> tempSupportedWidths = videoCapabilities.getSupportedWidthsFor(height);
            Logger.log("W=" + resultWidthTmp + " support heights is: " + tempSupportedHeights);
            Logger.log("H=" + height + " support Widths is: " + tempSupportedWidths);
            applyBigValueResult = 1;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(e);
        }
        // use smaller value
        try {
            // In the example, 720 < 1440 swaps the pair, so width becomes 1440 and resultHeightTmp
            // 720. This probe succeeds or fails independently of the first.
            if (width < resultHeightTmp) {
                int bigValue = Math.max(width, resultHeightTmp);
                resultHeightTmp = Math.min(width, resultHeightTmp);
                width = bigValue;
            }
            Range<Integer> tempSupportedHeights = videoCapabilities.getSupportedHeightsFor(width);
            Range<Integer> tempSupportedWidths = videoCapabilities.getSupportedWidthsFor(resultHeightTmp);
            Logger.log("W=" + width + " support heights is: " + tempSupportedHeights);
            Logger.log("H=" + resultHeightTmp + " support Widths is: " + tempSupportedWidths);
            applySmallValueResult = 1;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(e);
        }
        if (applyBigValueResult == 0 && applySmallValueResult == 0) {
            return false;
        }
        // check support
        if (resultWidthTmp < height) {
            width = Math.max(resultWidthTmp, height);
            height = Math.min(resultWidthTmp, height);
        }

        // check align
        int widthAlign = videoCapabilities.getWidthAlignment();
        int heightAlign = videoCapabilities.getHeightAlignment();
        // align bigValue, smallValue
        int bigValue = ((width / widthAlign) * widthAlign);
        if (bigValue < supportedWidthLower) {
            bigValue = supportedWidthLower;
        }
        if (bigValue > supportedWidthUpper) {
            bigValue = supportedWidthUpper;
            // When the width is clamped to the upper limit, the height is recomputed from the
            // scale, e.g. a limit of 1920 with scale 0.5 gives 960. The height alignment below
            // then applies to that value.
            height = (int) (bigValue * videoHeightWidthScale);
        }
        int smallValue = ((height / heightAlign) * heightAlign);
        if (smallValue < supportedHeightLower) {
            smallValue = supportedHeightLower;
        }
        if (smallValue > supportedHeightUpper) {
            smallValue = supportedHeightUpper;
        }
        // In the example, the final question to the encoder is whether 1440x640 is supported.
        return videoCapabilities.isSizeSupported(bigValue, smallValue);
    }

    /**
     * 调用系统相册刷新接口，刷新新生成的录屏文件到系统媒体库.
     */
    @SuppressLint("CheckResult")
    public static void scanMediaFile(Context context, File toBeScanned) {
        if (context == null || toBeScanned == null) {
            return;
        }
        io.reactivex.Observable.just(1)
                .map(value -> insertMediaRecord(toBeScanned, context, value))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(integer -> logResult(integer), Logger::log, () -> logComplete());
    }

    /**
     * Inserts a MediaStore row only when no row has this exact path, then always sends the scan
     * broadcast, even after a failed query or insert. The MIME type comes from whether the name
     * contains "mp4", so "clip.mp4" gives video/mp4 and "shot.jpg" gives image/png. The value 1 is
     * passed through unchanged, so logResult logs "integer:1".
     */
    private static Integer insertMediaRecord(File toBeScanned, Context context, Integer value) throws Exception {
        String path = toBeScanned.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            // A null cursor is allowed because try-with-resources skips closing a null resource,
            // and it is treated as "no row yet".
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                String filename = toBeScanned.getName();
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                values.put(MediaStore.MediaColumns.ALBUM, FileManager.appFolderName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, filename.contains("mp4") ? "video/mp4" : "image/png");
                values.put(MediaStore.MediaColumns.SIZE, toBeScanned.length());
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, toBeScanned.lastModified() / 1000);
                // DATE_ADDED is also taken from the file's modification time, converted to
                // seconds.
                values.put(MediaStore.MediaColumns.DATE_ADDED, toBeScanned.lastModified() / 1000);
                Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                Logger.log(uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri __contentUri = Uri.fromFile(toBeScanned);
        intent.setData(__contentUri);
        context.sendBroadcast(intent);
        return value;
    }

    private static void logResult(Integer integer) throws Exception {
        Logger.log("integer:" + integer);
    }

    private static void logComplete() throws Exception {
        Logger.log("cmp");
    }

    public static void openAppOrStore(Context context, String androidPackage, String referrerPackage) {
        AnalyticsTracker.forContext(context).logAction("ENJOYADS_SHARE_CLICK", "分享广告点击");
        if (AdManager.clickMap == null) {
            AdManager.clickMap = new androidx.collection.ArrayMap<>();
        }
        AdManager.clickMap.put("vs", true);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(androidPackage);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (VideoEditorApplication.isGooglePlayInstalled()) {
                intent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + androidPackage + "&referrer=utm_source"
                        + "%3D" + referrerPackage));
            } else {
                intent.setData(Uri.parse("market://details?id=" + androidPackage));
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null, has no rows, or
     * the query throws. openVideoInEditor treats null or empty as an unrecognized format.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String result = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
                Logger.log(result);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            Logger.log(e);
        }
        return result;
    }

    /**
     * Starts from the saved index, which defaults to 1 (720P). Index 0 (1080P) is moved to 1
     * unless the "record_1080p_float" preference is 1 or the user is VIP. The first index whose
     * size passes isResolutionSupported is saved with its label and announced through
     * ResolutionChangedEvent. If none passes, the preferences stay unchanged and no event is
     * posted.
     */
    public static void selectRecordResolution(Context context, int width, MediaCodecInfo.VideoCapabilities videoCapabilities) {
        int resolution = com.obsavel.videoeditor.tool.AppPrefs.getVideoResolution(context, 1);
        boolean isNo1080P = com.obsavel.videoeditor.tool.AppPrefs.getPreferenceIntOrDefault(context, "record_1080p_float", 0) != 1;
        Boolean aBoolean = AdSwitchUtil.isVip(context);
        if (resolution == 0 && isNo1080P && !aBoolean) {
            resolution++;
        }
        // The loop runs up to resolutionCount inclusive, and index 5 falls to the defaults, so the
        // last attempt is 1280x720 saved as "720P".
        for (int i = resolution; i <= resolutionCount; i++) {
            int[] ints = getResolutionSize(i);
            int h = ints[0];
            int w = ints[1];
            if (isResolutionSupported(context, h, w, videoCapabilities)) {
                com.obsavel.videoeditor.tool.AppPrefs.setVideoResolution(context, i);
                com.obsavel.videoeditor.tool.AppPrefs.setVideoResolutionStr(context, getResolutionLabel(i));
                EventBus.getDefault().post(new ResolutionChangedEvent());
                break;
            }
        }
    }

    /**
     * Returns {short side, long side}, e.g. index 2 gives {480, 720}. Index 1 and any unlisted
     * index, negative or 5 and up, give 1280x720.
     */
    public static int[] getResolutionSize(int i) {
        int w, h;
        switch (i) {
            case 0: {
                w = 1920;
                h = 1080;
            }
            break;
            case 2: {
                w = 720;
                h = 480;
            }
            break;
            case 3: {
                w = 480;
                h = 360;
            }
            break;
            case 4: {
                w = 360;
                h = 240;
            }
            break;
            default: {
                w = 1280;
                h = 720;
            }
        }
        return new int[]{h, w};
    }

    /**
     * For indices 0 to 4 these labels equal the resolutionLabels entries, and any other index
     * gives "720P" to match getResolutionSize's default.
     */
    public static String getResolutionLabel(int i) {
        switch (i) {
            case 0:
                return "1080P";
            case 2:
                return "480P";
            case 3:
                return "360P";
            case 4:
                return "240P";
            default:
                return "720P";
        }
    }
}
