package com.zennoria.img.utils;

import java.util.UUID;

/**
 * 32位UUID生成类。
 * <ul>
 * <li>getUUID() 生成去掉"-"的32位UUID字符串</li>
 * </ul>
 *
 */
public class UUID32 {
	/**
	 * 生成去掉"-"的32位UUID字符串
	 * @return String
	 */
	public static String getUUID(){
		return UUID.randomUUID().toString().replace("-", "");
	}
}
