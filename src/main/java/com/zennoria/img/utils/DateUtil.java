package com.zennoria.img.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期处理类。
 * <ul>
 * <li>dateToString(Date date,String pattern) 将Date类型按格式pattern转换成String类型</li>
 * </ul>
 *
 */
public class DateUtil {
	/**
	 * 将Date类型按格式pattern转换成String类型
	 * @param date 日期
	 * @param pattern 日期格式,为null时使用yyyy-MM-dd HH:mm:ss
	 * @return String
	 */
	public static String dateToString(Date date,String pattern){
		if(pattern==null)
			pattern = "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern).format(date);
	}
}
