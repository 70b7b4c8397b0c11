/*
 * Exercises Brasaria_Friends against the server with real logins. One player finds, gets
 * recommended and asks another, the other accepts, scores and renames, and the asker sees the
 * outcome and the rankings. Each friends call answers once on its listener from background work,
 * and call() waits for that answer while the UI queue runs.
 */
package com.torsavio.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brasaria.android.friends.Brasaria_Friends;
import brasaria.android.pay.Brasaria_Entry_Model;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FriendsTest extends GameHost {
	/**
	 * Static so account names stay unique across tests, because the server keeps its data for the
	 * whole run.
	 */
	private static int players = 0;

	/** Records the one answer of a friends call. */
	private static class Answer implements Brasaria_Friends.BrasariaFriendsListener {
		/**
		 * volatile because the listener runs on a thread other than the test's. success stays null
		 * until an answer arrives.
		 */
		volatile Boolean success;
		volatile String result;

		public void Brasaria_FriendsSuc(String result) {
			this.result = result;
			success = true;
		}

		public void Brasaria_FriendsFal(String result) {
			this.result = result;
			success = false;
		}
	}

	/** Makes the call as the game does, with the logged-in user, and waits for its answer. */
	private Answer call(Consumer<Answer> friendsCall) throws Exception {
		Answer answer = new Answer();
		friendsCall.accept(answer);
		await(() -> answer.success != null);
		return answer;
	}

	private Brasaria_Friends friends() {
		return Brasaria_Friends.getInstance(activity);
	}

	private String logInAs(String account) throws Exception {
		// Clearing the user first makes login() wait for the new account's id instead of passing
		// at once on the previous one.
		Brasaria_Entry_Model.getInstance().userInfo.setUserInfo("", "", null);
		login(account);
		return Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson().getString("palmId");
	}

	@Test
	public void twoPlayersBefriendRankAndRename() throws Exception {
		String asker = "asker" + (++players);
		String friend = "friend" + players;
		// The friend logs in first so the server knows its palmId before the asker looks it up.
		String friendPalmId = logInAs(friend);
		String askerPalmId = logInAs(asker);

		JSONArray found = new JSONArray(call(a -> friends().Brasaria_FriendLookUp(a, friendPalmId)).result);
		assertEquals(friend, found.getJSONObject(0).getString("nickName"));
		assertTrue(call(a -> friends().Brasaria_FriendsRecommended(a)).result.contains(friendPalmId));
		assertTrue(call(a -> friends().Brasaria_FriendsAdd(a, friendPalmId)).success);
		assertTrue(call(a -> friends().Brasaria_FriendsUploadScore(a, "500", "7")).success);

		// Logging in as the friend lets it see the asker's pending request.
		logInAs(friend);
		JSONObject request = new JSONArray(call(a -> friends().Brasaria_FriendsAddInfo(a)).result).getJSONObject(0);
		assertEquals(askerPalmId, request.getString("palmId"));
		String messageId = request.getString("messageId");
		assertTrue(call(a -> friends().Brasaria_ReplyAddFriends(a, messageId, true)).success);
		assertTrue(call(a -> friends().Brasaria_FriendsUploadScore(a, "800", "7")).success);
		assertTrue(call(a -> friends().Brasaria_FriendsUpdateNickName(a, "Ace")).success);

		logInAs(asker);
		JSONObject outcome = new JSONArray(call(a -> friends().Brasaria_FriendsAddResult(a)).result).getJSONObject(0);
		assertEquals(friendPalmId, outcome.getString("palmId"));
		assertEquals("1", outcome.getString("result"));
		// Once the two are friends, the recommendations no longer offer the friend.
		assertFalse(call(a -> friends().Brasaria_FriendsRecommended(a)).result.contains(friendPalmId));
		JSONArray all = new JSONArray(call(a -> friends().Brasaria_FriendsALLRankList(a, "7")).result);
		// The friend's 800 ranks above the asker's 500 and shows the new nickname Ace.
		assertEquals("Ace", all.getJSONObject(0).getString("nickName"));
		assertEquals(800, all.getJSONObject(0).getInt("score"));
		assertEquals(askerPalmId, all.getJSONObject(1).getString("palmId"));
		JSONArray ranked = new JSONArray(call(a -> friends().Brasaria_FriendsRankList(a)).result);
		assertEquals(2, ranked.length());
		assertEquals(friendPalmId, ranked.getJSONObject(0).getString("palmId"));
		JSONArray winners = new JSONArray(call(a -> friends().Brasaria_FriendsWinningList(a, "7")).result);
		assertEquals("Ace", winners.getJSONObject(0).getString("nickName"));
	}

	@Test
	public void unknownPlayerFailsAndMissingArgumentsOnlyLog() throws Exception {
		logInAs("loner" + (++players));
		Answer unknown = new Answer();
		// This look-up is not awaited yet; the next call starts and finishes while it is pending,
		// so each answer has to reach its own listener.
		friends().Brasaria_FriendLookUp(unknown, "P0");
		// Started before the look-up's reply: each call gets its own answer.
		assertTrue(call(a -> friends().Brasaria_FriendsRecommended(a)).success);
		await(() -> unknown.success != null);
		assertFalse(unknown.success);
		// The server gives its reason under the key "reset".
		assertEquals("no such user", new JSONObject(unknown.result).getString("reset"));
		assertFalse(call(a -> friends().Brasaria_ReplyAddFriends(a, "no such message", true)).success);

		Answer silent = new Answer();
		// An empty palmId and a null listener both only log: neither answers.
		friends().Brasaria_FriendLookUp(silent, "");
		friends().Brasaria_FriendsAdd(null, "P1001");
		// Gives background work time to answer, so the check that none came means something.
		Thread.sleep(300);
		idle();
		assertNull(silent.success);
	}
}
