/*
 * Front end for friend, ranking, score and nickname requests handled by Brasaria_Friends_Util.
 * getInstance must run before any request, because it stores the context and reads palmId from the
 * user JSON held by Brasaria_Entry_Model. Most requests then send that palmId as the caller's id.
 * Every public method follows one path: check its inputs, then pass Brasaria_Friends_Util an
 * anonymous Listener that maps ishave to Brasaria_FriendsSuc and isnothave to Brasaria_FriendsFal.
 * Success handlers usually pull one named field out of the reply and pass it on as a string.
 * Failure handlers pass the reply's JSON text, or null when there is no reply.
 */
package brasaria.android.friends;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * Holds its state in static fields, so every caller shares one context and one palmId. Each reply
 * goes to the listener of the call that asked for it.
 */
public class Brasaria_Friends {
	/**
	 * Created on the first getInstance call and reused after that, so the private constructor runs
	 * at most once.
	 */
	private static Brasaria_Friends mBrasaria_Friends = null;
	private static Context mContext;
	/**
	 * Rewritten on each getInstance call that finds user JSON; until the first such call it is
	 * null, and that null is sent with the requests.
	 */
	private static String palmId;

	private Brasaria_Friends() {
	}

	/**
	 * Each call replaces the stored context, so the latest caller's context is used for every
	 * later request. palmId keeps its old value when there is no user JSON. When the JSON has no
	 * "palmId" key, the JSONException skips both the assignment and the log line. The instance is
	 * still returned in that case.
	 */
	public static Brasaria_Friends getInstance(Context context) {
		mContext = context;
		try {
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson() != null) {
				JSONObject userInfo = Brasaria_Entry_Model.getInstance().userInfo
						.getUserReturnJson();
				palmId = userInfo.getString("palmId");
			}
			Logs.i("info", "palmId=" + palmId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The check is repeated inside the lock, so two threads that both see null still create
		// only one instance.
		if (mBrasaria_Friends == null) {
			synchronized (Brasaria_Friends.class) {
				if (mBrasaria_Friends == null) {
					mBrasaria_Friends = new Brasaria_Friends();
				}
			}
		}
		return mBrasaria_Friends;
	}

	/**
	 * 查找好友接口
	 * 
	 * @param friendsListener
	 * @param searchPalmId
	 */
	public void Brasaria_FriendLookUp(BrasariaFriendsListener friendsListener,
			String searchPalmId) {
		// Bad input is only logged and the listener is never called, so the caller gets no reply
		// at all. Every request method below behaves the same way.
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else if (TextUtils.isEmpty(searchPalmId)) {
			Logs.i("info", "friendsListener is searchPalmId!");
		} else {
			// The callbacks answer this call's own listener, so a newer request can't take this
			// reply.
			Brasaria_Friends_Util.getInstance(mContext).getFriendData(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								// A null reply on the success path still counts as success and
								// sends Brasaria_FriendsSuc(null). A reply with no "users" key
								// throws, and the catch turns that into Brasaria_FriendsFal(null).
								if (result != null) {
									friendsListener
											.Brasaria_FriendsSuc(result
													.getString("users"));
								} else {
									friendsListener
											.Brasaria_FriendsSuc(null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId, searchPalmId);

		}
	}

	/**
	 * 添加好友发送邀请接口
	 * 
	 * @param friendsListener
	 * @param friendPalmId
	 */
	public void Brasaria_FriendsAdd(BrasariaFriendsListener friendsListener,
			String friendPalmId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else if (TextUtils.isEmpty(friendPalmId)) {
			Logs.i("info", "friendsListener is friendPalmId!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).getaddFriend(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								// The whole reply goes out as text. If result is null, toString
								// throws NullPointerException, and the broad catch sends
								// Brasaria_FriendsFal(null).
								friendsListener
										.Brasaria_FriendsSuc(result.toString());
							} catch (Exception e) {
								e.printStackTrace();

								friendsListener
										.Brasaria_FriendsFal(null);

							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId, friendPalmId);
		}
	}

	/**
	 * 获取好友请求信息接口
	 * 
	 * @param friendsListener
	 */
	public void Brasaria_FriendsAddInfo(BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).getAddFriendinfo(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								// Passes only the "messages" field. If that key is missing, the
								// catch sends Brasaria_FriendsFal(null).
								friendsListener.Brasaria_FriendsSuc(result.getString("messages"));
							} catch (JSONException e) {
								e.printStackTrace();
								friendsListener.Brasaria_FriendsFal(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId);
		}
	}

	/**
	 * 好友请求回复接口
	 * 
	 * @param friendsListener
	 * @param messageId
	 * @param check
	 */
	public void Brasaria_ReplyAddFriends(BrasariaFriendsListener friendsListener,
			String messageId, boolean check) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			// messageId is not checked for emptiness, unlike the ids in the lookup and add calls.
			// It is sent together with the check flag.
			Brasaria_Friends_Util.getInstance(mContext).getReplyAddFriend(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								friendsListener
										.Brasaria_FriendsSuc(result.toString());
							} catch (Exception e) {
								e.printStackTrace();

								friendsListener
										.Brasaria_FriendsFal(null);

							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId, messageId, check);

		}
	}

	/**
	 * 好友请求响应请求结果接口
	 * 
	 * @param friendsListener
	 */
	public void Brasaria_FriendsAddResult(BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).getReplyResult(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								// Passes only the "callResults" field. The catch takes any
								// Exception, so a missing key and a null result both end in
								// Brasaria_FriendsFal(null).
								friendsListener.Brasaria_FriendsSuc(result.getString("callResults"));
							} catch (Exception e) {
								e.printStackTrace();
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId);
		}

	}

	/**
	 * 好友推荐列表接口
	 * 
	 * @param friendsListener
	 */
	public void Brasaria_FriendsRecommended(
			BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).friendRecommended(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								// Recommended friends come from the reply's "users" field, the
								// same key the lookup and ranking calls read.
								friendsListener.Brasaria_FriendsSuc(result.getString("users"));
							} catch (Exception e) {
								e.printStackTrace();
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId);
		}

	}

	/**
	 * 上传分数接口
	 * 
	 * @param friendsListener
	 * @param score
	 * @param categoryId
	 */
	public void Brasaria_FriendsUploadScore(
			BrasariaFriendsListener friendsListener, String score,
			String categoryId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			// score and categoryId are sent as given, with no check for empty values.
			Brasaria_Friends_Util.getInstance(mContext).uploadscore(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								friendsListener
										.Brasaria_FriendsSuc(result.toString());
							} catch (Exception e) {
								e.printStackTrace();
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId, score, categoryId);
		}
	}

	/**
	 * 全服排行列表接口
	 * 
	 * @param friendsListener
	 * @param rankListId
	 */
	public void Brasaria_FriendsALLRankList(
			BrasariaFriendsListener friendsListener, String rankListId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).getALLRankListData(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								// The server-wide ranking is read from the "users" field. A
								// missing key becomes Brasaria_FriendsFal(null).
								String rankListInfo = result.getString("users");
								friendsListener
										.Brasaria_FriendsSuc(rankListInfo);
							} catch (JSONException e) {
								e.printStackTrace();
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId, rankListId);
		}
	}

	/**
	 * 好友排行榜接口
	 * 
	 * @param friendsListener
	 */
	public void Brasaria_FriendsRankList(BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).getFriendsRankListData(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								// The friends ranking is read from the "friends" field, not
								// "users" as in the server-wide list.
								String rankListInfo = result.getString("friends");
								friendsListener.Brasaria_FriendsSuc(rankListInfo);
							} catch (JSONException e) {
								e.printStackTrace();
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, palmId);
		}
	}

	/**
	 * updateNickName 接口
	 * 
	 * @param friendsListener
	 * @param nickName
	 */
	public void Brasaria_FriendsUpdateNickName(
			BrasariaFriendsListener friendsListener, String nickName) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).updateNickName(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							// Success does not depend on any field here. The full reply text is
							// passed on, or null when there is no reply.
							if (result != null) {
								friendsListener
										.Brasaria_FriendsSuc(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsSuc(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					},  Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), nickName);
		}
	}

	/**
	 * 获奖列表接口
	 * 
	 * @param friendsListener
	 * @param rankListId
	 */
	public void Brasaria_FriendsWinningList(
			BrasariaFriendsListener friendsListener, String rankListId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
		} else if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
		} else {
			Brasaria_Friends_Util.getInstance(mContext).getWinningList(
					new Brasaria_Friends_Util.Listener() {

						@Override
						public void ishave(JSONObject result) {
							try {
								String rankListInfo = result.getString("users");
								friendsListener
										.Brasaria_FriendsSuc(rankListInfo);
							} catch (JSONException e) {
								e.printStackTrace();
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}

						@Override
						public void isnothave(JSONObject result) {
							if (result != null) {
								friendsListener
										.Brasaria_FriendsFal(result.toString());
							} else {
								friendsListener
										.Brasaria_FriendsFal(null);
							}
						}
					}, rankListId);
		}
	}

	/**
	 * Brasaria_FriendsSuc receives either one extracted field or the whole reply as text,
	 * depending on the request. Brasaria_FriendsFal receives the reply text or null.
	 */
	public interface BrasariaFriendsListener {
		void Brasaria_FriendsSuc(String result);

		void Brasaria_FriendsFal(String result);
	}

}
