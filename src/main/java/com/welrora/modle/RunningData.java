/*
 * Names the columns of the running-record table. The id column reuses BaseColumns._ID and the rest
 * are literal column-name strings, which Fragment1 uses both to query and to read the cursor.
 */
package com.welrora.modle;

import android.provider.BaseColumns;

public class RunningData implements BaseColumns {

	public static final String COLUMN_ID = _ID;// 自动增长id
    public static final String RUN_DATE = "RUN_DATE";// 日期
    public static final String RUN_STEPS = "RUN_STEPS";// 步数
    public static final String RUN_CALORIES = "RUN_CALORIES";// 热量
    public static final String RUN_DISTANCE = "RUN_DISTANCE";// 米
    public static final String RUN_DEVICENAME = "RUN_DEVICENAME";// 设备
    /**
     * Fragment1 divides distance by this value and multiplies by 3.6 to show km/h.
     */
    public static final String RUN_TIMELEN= "RUN_TIMELEN";// 时长，秒
}
