package com.example.jinhaigang.util;

import java.math.BigDecimal;

/**
 * Working on decimal strings through BigDecimal avoids binary floating-point error.
 */
public class DecimalUtil
{

	/**
	 * 提供(相对)精确的除法运算，并四舍五入(ROUND_HALF_UP)，精确到指定小数位数
	 * @param value1
	 *            被除数
	 * @param value2
	 *            除数
	 * @param length
	 *            保留的小数位数
	 * @return 两个参数的商
	 */
	public static String divide(String value1, String value2,int length) {
		// A length of 0 is accepted and rounds to a whole number. Only negative lengths are
		// rejected.
		if (length<0){
			throw new IllegalArgumentException(
					"保留的小数位数必须大于零");
		}
		// Non-numeric strings throw NumberFormatException.
		BigDecimal b1 = new BigDecimal(value1);
		BigDecimal b2 = new BigDecimal(value2);
		// For example, divide("10","3",2) gives "3.33". A zero divisor throws
		// ArithmeticException.
		return b1.divide(b2, length, BigDecimal.ROUND_HALF_UP).toString();
	}



	/**
	 * 提供(相对)精确的乘法运算。
	 * @param value1
	 *            被乘数
	 * @param value2
	 *            乘数
	 * @param length
	 *            保留的小数位数
	 * @return 两个参数的积
	 */
	public static String multiply(String value1, String value2,int length) {
		if (length<0){
			throw new IllegalArgumentException(
					"保留的小数位数必须大于零");
		}
		BigDecimal b1 = new BigDecimal(value1);
		BigDecimal b2 = new BigDecimal(value2);
		// For example, multiply("1.005","1",2) gives "1.01" under HALF_UP.
		return b1.multiply(b2).setScale(length, BigDecimal.ROUND_HALF_UP).toString();
	}



	/**
	 * 提供(相对)精确的减法运算，并四舍五入，精确到指定浮点数字
	 * @param value1
	 *            被减数
	 * @param value2
	 *            减数
	 * @param length
	 *            浮点数字
	 * @return 两个参数的差
	 */
	public static String subtract(String value1, String value2, int length) {
		if (length<0){
			throw new IllegalArgumentException(
					"保留的小数位数必须大于零");
		}
		BigDecimal b1 = new BigDecimal(value1);
		BigDecimal b2 = new BigDecimal(value2);
		return b1.subtract(b2).setScale(length, BigDecimal.ROUND_HALF_UP).toString();
	}

}
