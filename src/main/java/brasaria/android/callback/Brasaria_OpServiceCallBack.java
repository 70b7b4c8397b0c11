package brasaria.android.callback;

import org.json.JSONObject;

/**
 * Answer of a customer-service request: the server's reply, or null when none could be read.
 */
public interface Brasaria_OpServiceCallBack {
	void Brasaria_Success(JSONObject response);

	/**
	 * Update_Image sends {"reset": reason} here, or null when the pick is cancelled.
	 */
	void Brasaria_Fail(JSONObject response);
}
