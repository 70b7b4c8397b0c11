/*
 * Sends friend and rank-list requests to the friends server. Each public method names an endpoint
 * and passes its arguments to request as name/value pairs. request builds a JSON body and starts a
 * FriendsTask with the full URL. The task sends the request in the background, parses the reply,
 * and its onPostExecute picks the listener method. The singleton keeps the context from the last
 * getInstance call, and every task's HTTP client uses that context.
 */
package brasaria.android.friends;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import brasaria.android.opservice.Brasaria_OpService_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * The friends server's requests (setting "friendsUrl" + the request's name). Each sends its
 * arguments as JSON off the UI thread and answers on it: ishave(reply) for status "0",
 * isnothave(reply) for another status, isnothave(null) when no reply could be read.
 */
public class Brasaria_Friends_Util {
	/**
	 * Created on first use and then shared by every caller.
	 */
	private static Brasaria_Friends_Util mFriendsUtil = null;
	private Context mContext;

	public interface Listener {
		void ishave(JSONObject result);

		void isnothave(JSONObject result);
	}

	private Brasaria_Friends_Util() {
	}

	public static Brasaria_Friends_Util getInstance(Context context) {
		if (mFriendsUtil == null) {
			mFriendsUtil = new Brasaria_Friends_Util();
		}
		// Replaced on every call, and a task reads it only when its background step runs, so even
		// a task started earlier uses the context set last.
		mFriendsUtil.mContext = context;
		return mFriendsUtil;
	}

	public void getFriendData(Listener listener, String palmId, String searchPalmId) {
		request("lookUp", listener, "palmId", palmId, "searchPalmId", searchPalmId);
	}

	public void getaddFriend(Listener listener, String palmId, String friendPalmId) {
		request("addFriend", listener, "palmId", palmId, "friendPalmId", friendPalmId);
	}

	public void getAddFriendinfo(Listener listener, String palmId) {
		request("requests", listener, "palmId", palmId);
	}

	public void getReplyAddFriend(Listener listener, String palmId, String messageId, boolean check) {
		// check goes into the JSON as a boolean, not as a string.
		request("reply", listener, "palmId", palmId, "messageId", messageId, "check", check);
	}

	public void getReplyResult(Listener listener, String palmId) {
		request("replyResults", listener, "palmId", palmId);
	}

	public void friendRecommended(Listener listener, String palmId) {
		request("recommended", listener, "palmId", palmId);
	}

	public void uploadscore(Listener listener, String palmId, String score, String categoryId) {
		request("uploadScore", listener, "palmId", palmId, "score", score, "categoryId", categoryId);
	}

	public void getALLRankListData(Listener listener, String palmId, String rankListId) {
		request("allRankList", listener, "palmId", palmId, "rankListId", rankListId);
	}

	public void getFriendsRankListData(Listener listener, String palmId) {
		request("friendsRankList", listener, "palmId", palmId);
	}

	public void updateNickName(Listener listener, String token, String nickName) {
		request("updateNickName", listener, "token", token, "nickName", nickName);
	}

	public void getWinningList(Listener listener, String rankListId) {
		request("winningList", listener, "rankListId", rankListId);
	}

	/** params: name, value, name, value... */
	private void request(String name, Listener listener, Object... params) {
		try {
			JSONObject jStr = new JSONObject();
			// Arguments are read two at a time, key then value: ("palmId", "7", "score", "90")
			// gives {"palmId":"7","score":"90"}.
			for (int i = 0; i < params.length; i += 2) {
				jStr.put((String) params[i], params[i + 1]);
			}
			// The URL is the friendsUrl setting with the endpoint name appended, such as
			// friendsUrl + "lookUp". The JSON is sent as the jsonStr parameter.
			new FriendsTask(listener).execute(Brasaria_Statics.get_cfg_value("friendsUrl") + name, jStr.toString());
		} catch (Exception e) {
			// A failure while building or starting the request answers isnothave(null) at once on
			// the calling thread, and no task runs.
			Logs.e("info", "friends request " + name + " is error, e == " + e);
			listener.isnothave(null);
		}
	}

	private class FriendsTask extends AsyncTask<String, Void, JSONObject> {
		private Listener mListener;

		FriendsTask(Listener listener) {
			mListener = listener;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs off the UI thread and sends the same headers that Brasaria_OpService_Net builds
			// for the service requests.
			String res = new Brasaria_Go_Http(mContext).Get_HttpString(params[0], "jsonStr=" + params[1], false, true,
					Brasaria_OpService_Net.getHeader(), 0);
			Logs.i("info", "friends " + params[0] + " res = " + res);
			// A reply that is missing or is not JSON becomes null, which onPostExecute passes on
			// as isnothave(null).
			try {
				return new JSONObject(res);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Success needs status "0". A numeric 0 also passes, because optString turns it into
			// "0". A missing status gives "" and goes to isnothave.
			if (result != null && "0".equals(result.optString("status"))) {
				mListener.ishave(result);
			} else {
				mListener.isnothave(result);
			}
		}
	}
}
