/*
 * Shows an account and password form. A tap on the button checks both fields, shows a loading
 * spinner and runs LoginTask, which sends them as JSON to the login URL in the background.
 * onPostExecute then either stores the user and opens the service questions, or builds an error
 * toast from the reply's reset text.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Platform login (setting "loginUrl") for a player who has no user yet. On success the user is
 * kept in the model, the game hears Brasaria_LoginSuccess and the service page opens; otherwise a
 * toast, and the dialog stays.
 */
public class Brasaria_OpService_Login_Dialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private EditText mAccountText;
	private EditText mPasswordText;

	public Brasaria_OpService_Login_Dialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_login", "layout"));
		mAccountText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_login_account", "id"));
		mPasswordText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_login_password", "id"));
		// Views are found by resource name through Brasaria_GetResId, so the layout must define
		// these three ids.
		findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_login_btn", "id")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed but the password is kept as typed, so spaces in a password count.
		String account = mAccountText.getText().toString().trim();
		String password = mPasswordText.getText().toString();
		if (Brasaria_Statics.IsNull(account) || Brasaria_Statics.IsNull(password)) {
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_service_login_empty"), Toast.LENGTH_SHORT);
			return;
		}
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
		new LoginTask().execute(account, password);
	}

	private class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jStr = new JSONObject();
				jStr.put("account", params[0]);
				jStr.put("password", params[1]);
				return new Brasaria_Go_Http(mContext).Get_HttpString(Brasaria_Statics.get_cfg_value("loginUrl"),
						"jsonStr=" + jStr, false, true, Brasaria_OpService_Net.getHeader(), 0);
			} catch (Exception e) {
				// Any failure while building or sending gives null, which onPostExecute treats
				// like an unreadable reply.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner is stopped first, whatever the outcome.
			Brasaria_Loading.stop_Loading();
			// This text goes into the toast when the result is null or not JSON. A readable failed
			// reply replaces it with its reset field, or with "" when that field is missing.
			String reset = "no reply";
			try {
				// A null or non-JSON result throws here. getString also throws when status, userId
				// or token is missing. Each of these lands in the catch with reset still "no
				// reply".
				JSONObject jStr = new JSONObject(result);
				if ("0".equals(jStr.getString("status"))) {
					String userId = jStr.getString("userId");
					String token = jStr.getString("token");
					// The user is stored in the model before the game is told, so the listener can
					// already read it there.
					Brasaria_Entry_Model.getInstance().userInfo.setUserInfo(userId, token, jStr);
					Brasaria_Statics.mCallBackListener.Brasaria_LoginSuccess(userId, token);
					// The dialog closes only on success. On every failure path it stays open for
					// another try.
					dismiss();
					Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
					return;
				}
				reset = jStr.optString("reset");
			} catch (Exception e) {
				Logs.i("info", "login reply is not readable, e = " + e);
			}
			// reset fills the placeholder in the resource's format string.
			Brasaria_Toast.makeText(mContext, String.format(Brasaria_GetResId.GetString(mContext,
					"brasaria_service_netlink_error_message"), reset), Toast.LENGTH_SHORT);
		}
	}
}
