/*
 * Hears a payment's result code and the order it concerns.
 */
package cn.syrerel.platform.listener;

public interface PayProcessListener {

	void onPaymentResult(int resultCode, String orderID);
}
