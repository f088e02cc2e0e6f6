/*
 * Gets a data request's code and the answer's data as text.
 */
package cn.syrerel.platform.listener;

public interface DataConfigureListener {

	void onDataConfigureResult(int dataType, int resultCode, String data);
}
