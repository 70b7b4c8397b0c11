package brasaria.android.info;

import org.json.JSONObject;

/**
 * The platform user of this session: empty until a login sets it.
 */
public class UserInfo {
	private String userID = "";
	private String userToken = "";
	private JSONObject userReturnJson = null;

	/**
	 * Values are stored as given, null included. The login dialog passes the whole reply as
	 * userReturnJson.
	 */
	public void setUserInfo(String userID, String userToken, JSONObject userReturnJson) {
		this.userID = userID;
		this.userToken = userToken;
		this.userReturnJson = userReturnJson;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserToken() {
		return userToken;
	}

	public JSONObject getUserReturnJson() {
		return userReturnJson;
	}
}
