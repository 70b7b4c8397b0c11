/*
 * Egame channel billing delegate, created by Brasaria_Channels_Manage and driven through the
 * Brasaria_Base_Charging overrides. Analysis_ChargrInfo works only on offline data. It takes the
 * prop alias and charge unit ID for the current price from Brasaria_OfflineManager and stores them
 * in fields. Pay then uses those fields to start EgamePay.pay with a locally generated order
 * number. Pay reports the result through the Brasaria_Statics success and fail calls and syncs
 * successful orders to the server on a separate thread. Until Analysis_ChargrInfo succeeds, Pay
 * sends an empty alias and a null charge unit ID, so the analysis must come first. Most lifecycle
 * hooks do nothing.
 */
package brasaria.android.channels.Egame.console;

import android.content.res.Configuration;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_OfflineManager;
import brasaria.android.pay.Brasaria_SSID_Info;
import brasaria.android.pay.Brasaria_SendOrderLog;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Egame_Charging extends Brasaria_Base_Charging {
	/**
	 * Filled by Analysis_ChargrInfo and sent as "toolsAlias"; it stays empty until an offline
	 * analysis succeeds.
	 */
	private String mEgame_Prop_Alias = "";
	private String sdkOrderId;
	private String chargeTime;
	private String chargeunitId;
	
	@Override
	public void Init() {
		// Needs Brasaria_Entry_Model.mActivity to be set already, and reports success right after
		// EgamePay.init with no check of its outcome.
		EgamePay.init(Brasaria_Entry_Model.mActivity);
		Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
	}

	@Override
	public boolean Login() {
		return false;
	}

	/**
	 * Always returns true. The payment outcome is reported only through the Brasaria_Statics
	 * success and fail callbacks.
	 */
	@Override
	public boolean Pay() {
		try {
			//生成sdk订单号
			sdkOrderId = Brasaria_Statics.getTimeDate().replaceAll("-", "").replaceAll(" ", "")
					.replaceAll(":", "");
			sdkOrderId += Brasaria_Statics.CreateRandomString(2);
			Logs.i("info", "sdkOrderId == " + sdkOrderId);
			
			//获取订单的时间
			chargeTime = Brasaria_Statics.getTimeDate();
			Logs.i("info", "chargeTime == " + chargeTime);
			
			Logs.i("info", "ctm pay, mEgame_Prop_Alias == " + mEgame_Prop_Alias);
			HashMap<String, String> payParams = new HashMap<String, String>();
			payParams.put("toolsAlias", mEgame_Prop_Alias);
			payParams.put("priority", "sms");
			// This payment's order, kept for its sync thread, so a later Pay() can't change them.
			final ChargeInfo chargeInfo = Brasaria_Entry_Model.getInstance().mChargeInfo;
			final String paySdkOrderId = sdkOrderId, payChargeTime = chargeTime, payChargeunitId = chargeunitId;

			EgamePay.pay(Brasaria_Entry_Model.mActivity, payParams, new EgamePayListener() {
						@Override
						public void paySuccess(Map<String, String> params) {
							//上传数据
							Brasaria_Statics.PaymentSuccess();
							
							// Syncing with the server runs on a new thread so it does not block
							// the payment callback.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The user ID is read when the payment succeeds, not when Pay
									// was called, unlike the captured order fields.
									new Brasaria_SSID_Info().SynSSID(
											chargeInfo.getCurrencyPrice(),  			// 价格
											chargeInfo.getCurrencyType(), 			// 币种类型
											chargeInfo.getPropId(),					// 道具Id 
											chargeInfo.getPropName(),				// 道具名称
											Brasaria_Entry_Model.getInstance().userInfo.getUserID(),						// 玩家ID
											chargeInfo.getVirtualCoinUnit(), 		// 游戏虚拟币单位
											chargeInfo.getVirtualCoin(), 			// 游戏虚拟币
											chargeInfo.getOrderId(), 				// 订单ID号
											paySdkOrderId,																	// sdk订单号
											payChargeTime,																	// 订单时间
											payChargeunitId,																// 计费单元
											true);
								}
							}).start();
							
						}

						@Override
						public void payFailed(Map<String, String> params, int errorInt) {
							Brasaria_Toast.makeText_ex(Brasaria_GetResId
									.GetString(Brasaria_Entry_Model.mActivity,
											"brasaria_pay_fail")
									+ "[" + errorInt + "]", Toast.LENGTH_SHORT);
							
							Brasaria_Statics.PaymentFail(102); // 支付失败
						}

						@Override
						public void payCancel(Map<String, String> params) {
							Brasaria_Statics.PaymentFail(103); // 支付取消
						}
					});
			
			// Runs as soon as the payment request has been made, before any success, failure or
			// cancel callback.
			new Brasaria_SendOrderLog().SendOrderLog();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "Egame Pay is error, e == " + e);
			// Any exception while building or starting the payment is reported as a failure with
			// the same code as payFailed.
			Brasaria_Statics.PaymentFail(102); // 支付失败
		}
		
		return true;
	}
	
	@Override
	public boolean Exit() {
		EgamePay.exit(Brasaria_Entry_Model.mActivity, new EgameExitListener() {
			
			@Override
			public void exit() {
				//监听到退出动作
				Brasaria_Statics.exitGame();
			}
			
			@Override
			public void cancel() {
				//取消退出，不做处理
			}
		});
		// Returns true at once; the game exits only if the player confirms in EgamePay's exit
		// listener.
		return true;
	}

	@Override
	public void Destroyed() {
		
	}

	@Override
	public void SwitchAccount() {
		
	}

	@Override
	public void Goto_UserCenter() {

		// Posted to the UI thread so the call works whichever thread Goto_UserCenter is called
		// from.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EgamePay.moreGame(Brasaria_Entry_Model.mActivity);
			}
		});

	}

	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		boolean isok = false;
		// Non-null online data skips all parsing, and the method returns false.
		if (data == null) { // offline analysis
			Logs.i("info", "offline analysis");
			// mMap is keyed by currency price; each value maps the literal key below to that
			// channel's charge units.
			if (Brasaria_OfflineManager.getInstance().mMap.size() > 0) {
				// A price with no entry has no charge units. The first cast is unchecked.
				HashMap<String, Object> map_price = (HashMap<String, Object>) Brasaria_OfflineManager
						.getInstance().mMap.get(Brasaria_Entry_Model
						.getInstance().mChargeInfo.getCurrencyPrice());
				HashMap<String, Object> map_chargeUnits = map_price == null ? null : (HashMap<String, Object>) map_price
						.get("DIANXINAIYOUXIDANJISDK");
				
				if (map_chargeUnits != null && map_chargeUnits.size() > 0) {
					Brasaria_OfflineManager.chargeUnit mchargeUnit = null;
					// A single charge unit is looked up under the literal key "gamepropId"; with
					// several, the current prop ID selects one.
					if (map_chargeUnits.size() == 1) {
						mchargeUnit = (Brasaria_OfflineManager.chargeUnit) map_chargeUnits
								.get("gamepropId");
					} else {
						mchargeUnit = (Brasaria_OfflineManager.chargeUnit) map_chargeUnits
								.get(Brasaria_Entry_Model.getInstance().mChargeInfo
										.getPropId());
					}

					if (mchargeUnit != null) {
						try {
							// A missing "prop_alias" entry throws here and is caught, so isok
							// stays false and the previous alias is kept.
							mEgame_Prop_Alias = mchargeUnit.mMap_params.get("prop_alias").trim();
							chargeunitId = mchargeUnit.chargeunitId;
							isok = true;	
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} 
				} 
			}
		}
		
		return isok;
	}

	@Override
	public void logout() {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public String GetEnableInterface() {
		// Sets the shared login flag to 1 as a side effect before returning the channel's
		// interface flags.
		Brasaria_Entry.LoginFlag = 1;
		return Brasaria_Statics.GetEnableInterface(true, false, false);
	}

	@Override
	public void ShowFloatFrame() {
		
	}

	@Override
	public void CloseFloatFrame() {
		
	}

	@Override
	public String Channel_Spreads(String... data) {
		try {
			// An empty or null data array throws here and is caught, giving "fail"; only
			// "moregame" in the first slot returns "ok".
			if ("moregame".equals(data[0])) {
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						EgamePay.moreGame(Brasaria_Entry_Model.mActivity);
					}
				});
				
				return "ok";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "fail";
	}

}
