/*
 * Stand-in for the Alipay SDK's PayTask (not the real SDK): no Alipay app or service here, so pay()
 * answers "not paid" (status 6001) and records the order string it was given. Only a test's own call
 * to payNextForTest() makes the next pay() answer paid (status 9000); nothing in the app calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {

	/** Every order string handed to pay(), oldest first. */
	public static final List<String> ORDERS = new ArrayList<String>();

	private static volatile boolean payNext = false;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call (it runs off the main thread) and answers in the SDK's result format. */
	public String pay(String orderInfo) {
		synchronized (ORDERS) {
			ORDERS.add(orderInfo);
		}
		if (payNext) {
			payNext = false;
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}

	/** For tests only: the next pay() answers paid. */
	public static void payNextForTest() {
		payNext = true;
	}
}
