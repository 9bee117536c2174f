package com.welrora.notices.running;

import android.content.Context;
import android.content.Intent;

/**
 * 测试数据的Interface
 */
public interface IDemoChart {
	/**
	 * 测试Demo的名称
	 */
	public static final String NAME = "name";
	/**
	 * 测试Demo的描述
	 */
	public static final String DESC = "desc";

	/**
	 * 得到测试数据的Activity
	 *
	 * @param context 上下文
	 * @return Intent
	 */
	Intent execute(Context context);

	/**
	 * 得到测试Demo的名称
	 *
	 * @return 名称
	 */
	String getName();

	/**
	 * 得到测试Demo的描述
	 *
	 * @return 描述
	 */
	String getDesc();
}
