/*
 * Both methods return EnjoyStaInternal's getUuid(true). The context is unused, and calls are
 * serialized on the class lock.
 */
package app.util;

import android.content.Context;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

public class UuidUtil {
    public synchronized static String getUuid2(Context context) {
        return EnjoyStaInternal.getInstance().getUuid(true);
    }

    public synchronized static String getUuid(Context context) {
        return getUuid2(context);
    }
}
