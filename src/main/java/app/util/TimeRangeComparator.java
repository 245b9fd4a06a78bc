/*
 * Orders FxVolumeEntity items by startTime, then by endTime. The order is ascending unless the
 * comparator is built with -1, which makes it descending.
 */
package app.util;

import java.util.Comparator;

import app.entity.FxVolumeEntity;

/**
 * 时间范围比较器，按开始时间排序，开始时间相同时按结束时间排序
 */
public class TimeRangeComparator implements Comparator<FxVolumeEntity> {

    private int sortOrder;//排序方式

    /**
     * 构造函数
     * @param sortOrder  排序方向 -1：从大到小，其他：从小到大
     */
    public TimeRangeComparator(int sortOrder){
        this.sortOrder = sortOrder;
    }

    /**
     * 按时间从大到小排序
     */
    private int compareReverse(FxVolumeEntity a,FxVolumeEntity b){
        // Swapping the arguments reverses both keys, so with -1 the order is (5,9), (5,7), (3,4).
        return compareByTime(b,a);
    }

    /**
     * 按时间从小到大或从大到小排序
     */
    @Override
    public int compare(FxVolumeEntity a, FxVolumeEntity b) {
        if(sortOrder == -1){
            return compareReverse(a,b);
        } else {
            return compareByTime(a,b);
        }
    }

    /**
     * 按时间正序排序，比较开始时间，若开始时间相同，比较结束时间
     * @return 如果a>b,返回1，如果a=b,返回0，如果a<b,返回-1
     */
    public int compareByTime(FxVolumeEntity a, FxVolumeEntity b) {
        int startTime = a.startTime;
        if (startTime != b.startTime) {
            // Comparing through Integer avoids the overflow that subtracting two large ints of
            // opposite sign could cause.
            return Integer.valueOf(startTime).compareTo(b.startTime);
        } else {
            return Integer.valueOf(a.endTime).compareTo(b.endTime);
        }
    }
}
