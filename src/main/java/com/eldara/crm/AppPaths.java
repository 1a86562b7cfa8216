package com.eldara.crm;

/** Values shared by the pay screens. */
public class AppPaths {

	/**
	 * Which screen receives a WeChat pay result (WXPayEntryActivity): 1 FlowPaymentActivity, 2
	 * FlowOrderActivity. The screen that asks WeChat to pay sets it first.
	 */
	public static int payOrigin;

	/** The order being paid, for the screen that receives the result. */
	public static String payOrderId;
}
