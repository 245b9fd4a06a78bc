/*
 * Runs an encoder probe on a fixed check file under the app root folder. A non-zero result
 * switches the video rate-control setting to 2. Either way, the raw result is then passed to the
 * caller's callback when one is given.
 */
package app.util;

import app.audiomix.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import hl.productor.fxlib.FxConfig;
import media.codec.EncoderProbe;

/**
 * 视频导出格式兼容检测
 */
public class VideoFormatChecker {
    private static final String logTag = "n2";

    /**
     * 检测视频导出格式支持情况，检测失败时调整视频码率控制配置
     */
    public static void checkExportFormat(final EncoderProbe.ProbeCallback callback){
        EncoderProbe.probe(FileManager.ensureAppRootDir() + FileManager.getCheck1080pPath(), new EncoderProbe.ProbeCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {//检测成功
                    Logger.debug(logTag,
                            "selfCheck VideoCheck4KUtil.checkExportVideoFormatConfig successful ~");
                } else {//检测失败
                    Logger.debug(logTag,
                            "selfCheck VideoCheck4KUtil.checkExportVideoFormatConfig failed ~");
                    // This method changes the setting only on failure and never restores it, so
                    // after one failed probe the id stays 2.
                    if (FxConfig.getVideoRateControlId() != 2) {
                        FxConfig.setVideoRateControlId(2);
                    }
                }
                // The callback runs after any setting change, so it sees the adjusted
                // configuration.
                if(callback != null){
                    callback.onResult(i);
                }
            }
        });
    }
}
