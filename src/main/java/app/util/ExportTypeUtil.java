/*
 * Accepts an export type of 1, 2, 5 or 8, or any multiple of 5 from 10 up; for example, 15 passes
 * and 12 fails.
 */
package app.util;

public class ExportTypeUtil {

    /**
     * 判断导出类型变量是否合法
     */
    public static boolean isValidExportType(int type) {
        if (type == 1 || type == 2 || type == 5 || type == 8
                || type >= 10 && type % 5 == 0) {
            return true;
        } else {
            return false;
        }
    }

}
