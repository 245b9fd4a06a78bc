/*
 * Tests whether app output storage is writable by creating and then deleting a throwaway file in
 * an output directory.
 */
package app.util;

import app.audiomix.FileManager;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.util.ArrayList;
import util.FileUtil;

public class SdCardUtil {

    /**
     * 通过写入的方式测试SD卡是否挂载成功
     */
    public synchronized static boolean detectSdCardAvailability(ArrayList<String> errorMsgList) {
        boolean mExternalStorageAvailable = false;
        try {
            String outPutPath = FileManager.getOutputDir(3);
            Logger.info("SdCardUtil","detectSDCardAvailability outPutPath:"+outPutPath);
            // A null output directory reports storage as unavailable without adding an error
            // message.
            if (outPutPath == null) {
                return false;
            }
            FileUtil.createDirectory(outPutPath);
            String mTestPath = outPutPath + TimeUtil.currentTimeMillis() + ".test";
            File mTestFile = new File(mTestPath);
            // The test file name comes from the current time. createNewFile returns false if that
            // file already exists, so a name clash counts as unwritable. The result rests only on
            // the creation; the delete result is not checked.
            mExternalStorageAvailable = mTestFile.createNewFile();
            // 删除测试文件
            mTestFile.delete();
        } catch (Exception e) {
            // Exception messages, which may be null, go into the caller's list when one is given,
            // and the result stays false.
            if (errorMsgList != null) {
                errorMsgList.add(e.getMessage());
            }
            e.printStackTrace();
            Logger.infoWithException("SdCardUtil","detectSDCardAvailability",e);
        }
        return mExternalStorageAvailable;
    }

    /** Whether the storage can be written; problems are added to errorMsgList. */
    public synchronized static boolean checkWritable(ArrayList<String> errorMsgList) {
        return detectSdCardAvailability(errorMsgList);
    }
}
