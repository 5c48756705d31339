package com.zennoria.img.utils;

import java.util.List;

/**
 * 字符串处理类。 <ul>
 * <li>getNullToString(Object obj) 将Obj类型转换成String类型</li>
 * <li>getNullToZero(Object obj) 将Obj类型转换成int类型</li>
 * <li>strIsNotNull(String str) 判断字符串是否为null、‘’或"null"</li>
 * </ul>
 *
 */
public class StringUtil {
	/**将id数据转换成数据库IN条件字符串。
	 * @param idList id数据列表
	 * @return String
	 */
	public static String returnDBList(List<String> idList){
		// The leading '-1' keeps the IN list non-empty when idList is null or empty. Quotes are
		// doubled: ["a","b'c"] gives "'-1','a','b''c'". A null element becomes 'null'.
		StringBuffer message=new StringBuffer("'-1'");
		if (idList != null && idList.size() > 0) {
			for (String id : idList) {
				// 单引号转义，防止SQL注入
				message.append(",'" + String.valueOf(id).replace("'", "''") + "'");
			}
		}
		return message.toString();
	}

	/**将逗号分隔的id字符串转换成数据库IN条件字符串。
	 * @param idList 逗号分隔的id字符串
	 * @return String
	 */
	public static String returnDBList(String idList){
		// idList must not be null. split drops trailing empty parts, so "a,b," gives
		// "'-1','a','b'", while "" still yields one empty id, "'-1',''". Spaces around ids are
		// kept.
		String[] strArr=idList.split(",");
		StringBuffer message=new StringBuffer("'-1'");
		if (strArr != null && strArr.length > 0) {
			for (String id : strArr) {
				// 单引号转义，防止SQL注入
				message.append(",'" + id.replace("'", "''") + "'");
			}
		}
		return message.toString();
	}

	/**
	 * 将Obj类型转换成String类型。
	 * @param obj 源对象
	 * @return String
	 */
	public static String getNullToString(Object obj){
		if(obj==null)
			return "";
		else
			return obj.toString();
	}
	/**
	 * 将Obj类型转换成int类型
	 * @param obj 源对象
	 * @return int
	 */
	public static int getNullToZero(Object obj){
		if(obj == null){
			return 0;
		}
		String objString = obj.toString();
		if("".equals(objString))
			return 0;
		else{
			try{
				// parseInt does not trim, so " 5", "abc" and values beyond int range all return 0.
				return Integer.parseInt(objString);
			}catch(NumberFormatException e){
				e.printStackTrace();
				return 0;
			}
		}
	}
	/**
	 * 判断字符串是否不为null、‘’或"null"。
	 * @param str 源字符串
	 * @return boolean
	 */
	public static boolean strIsNotNull(String str){
		// The literal text "null" counts as absent, just like null and "".
		if(str==null|| "".equals(str)||"null".equals(str))
			return false;
		return true;
	}
}
