/*
 * Manages an editing session started by another app, whose extras sit in the application-wide
 * thirdPartExtras bundle. returnToThirdPartApp reads that bundle to build the result intent,
 * deletes the caller's temp directory, records the output in My Studio and launches the intent.
 * resetThirdPartSession clears the bundle and finishes the tracked activities, and
 * isNotFromThirdPart reports whether a session bundle is set.
 */
package com.obsavel.videoeditor.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.prefs2.ActivityNavigator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import util.FileUtil;

import java.io.File;

public class ThirdPartHelper {
    /**
     * 保存当前导出视频
     * 
     * */
    public static void addToMyStudio(Context context, String videoPath) {
        try {
            VideoEditorApplication.getInstance().getDraftNameHelper().addVideo(videoPath);
            // Flags MyStudioActivity to relaunch; any exception in these steps is printed and
            // swallowed, never thrown to the caller.
            MyStudioActivity.needsRelaunch = true;
            new MediaScanner(context, new File(videoPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行第三方编辑重置
     */
    public static void resetThirdPartSession(Context context) {
        // Clearing the extras makes isNotFromThirdPart return true from here on.
        VideoEditorApplication.getInstance().thirdPartExtras = null;
        ActivityNavigator.getInstance().finishAll(null);
    }

    /**
     * 编辑完成后结果回传
     * 
     * @param activity 传入的activity
     * @param outPutFilePath 输出文件路径
     * @param code 回传码
     * @param resultMsg 回传消息
     */
    public static void returnToThirdPartApp(Activity activity,
            String outPutFilePath, int code, String resultMsg) {
        // Requires an active session: the bundle is dereferenced below without a null check.
        Bundle bundle = VideoEditorApplication.getInstance().thirdPartExtras;
        String thirdpart_action = bundle
                .getString("com.obsavel.videoeditor.param.back_result_action");

        Logger.info("ThirdPartParam", "returnThirdPartApp outPutFilePath:"
                + outPutFilePath);
        Logger.info("ThirdPartParam", "returnThirdPartApp thirdpart_action:"
                + thirdpart_action
                + " thirdpart_package:"
                + bundle.getString("com.obsavel.videoeditor.param.package_name"));

        Intent intent = new Intent();
        // Falls back to the default edit-result action when the caller supplied none.
        intent.setAction(thirdpart_action == null ? "com.obsavel.videoeditor.param.action.THIRD_PART_EDIT_RESULT"
                : thirdpart_action);

        intent.putExtra("com.obsavel.videoeditor.param.reback_result_code", code);
        intent.putExtra("com.obsavel.videoeditor.param.reback_result_msg",
                resultMsg);
        intent.putExtra("com.obsavel.videoeditor.param.reback_output_file_path",
                outPutFilePath);
        // The caller's original extras are sent back whole under the data key.
        intent.putExtra("com.obsavel.videoeditor.param.data", bundle);

        String thirdPartPackage = bundle
                .getString("com.obsavel.videoeditor.param.package_name");
        // Without a package name the intent stays implicit and goes to whatever answers the
        // action.
        if (thirdPartPackage != null) {
            intent.setPackage(thirdPartPackage);
        }
        String tempDir = bundle
                .getString("com.obsavel.videoeditor.param.temp_dir_path");
        if (tempDir != null) {
            FileUtil.deleteFile(tempDir);
        }
        // The output is saved to My Studio before the intent is launched with request code 1000.
        addToMyStudio(activity, outPutFilePath);
        
        activity.startActivityForResult(intent, 1000);
    }
    
    
    /**
     * 用于判断是否从第三方跳转过来的，此方法在使用生成的文件进行下一步操作时。
     * @return true 非第三方过来的。false 从第三方过来的。
     */
    public static boolean isNotFromThirdPart(){
    	return VideoEditorApplication.getInstance().thirdPartExtras==null;
    }
}
