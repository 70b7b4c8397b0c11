/*
 * Picks one channel billing implementation at run time through reflection and forwards the SDK's
 * calls to it. init() resets the shared state and calls init_BaseClass. That method loads an info
 * class, reads a package name, class name and version from it, and sets Brasaria_Statics.SDKVER.
 * It then either returns 1 for the "brasaria.android.channels.GW" package or instantiates
 * packageName.className into mCharging_Base. Every later public method forwards to that delegate
 * when one exists; otherwise it logs and returns a fixed fallback. init() must therefore run
 * before the forwarding methods can reach a channel.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Manage {
	private static Brasaria_Channels_Manage mChannelsManage = null;
	private static Brasaria_Base_Charging mCharging_Base = null;
	/**
	 * Progress marker for init_BaseClass: 0 before loading, 1 while loading the info class, 2
	 * while reading its methods and loading the channel class, 3 once the delegate exists.
	 */
	private int step = 0; // 调用初始化步骤
	private static final String TAG = "Brasaria_Channels_Manage";
	
	private Brasaria_Channels_Manage() {
	}

	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static Brasaria_Channels_Manage getInstance() {
		if (mChannelsManage == null) {
			mChannelsManage = new Brasaria_Channels_Manage();
		}

		return mChannelsManage;
	}
	
	/**
	 * 初始化基础类对象
	 */
	public void init() {
		
	    // Clearing the delegate and step first means a repeated init() never reuses a delegate
	    // from an earlier run. A failed load then leaves every forwarding method on its null
	    // fallback.
	    mCharging_Base = null;
	    step = 0;
		
		// Brasaria_Channels_Info 类加载不成功时，直接走单机的初始化流程
		try {
			Logs.i("info", "init_BaseClass  init+++++++++++++++++++++++++++++");
			// Returns 1 only for the GW package and 0 otherwise, whether or not a delegate was
			// made, so the null check below decides between the delegate's Init and failure.
			int id = init_BaseClass();
			if (id == 1) { // 内部订单计费
				// No delegate is created on this path, so every forwarding method afterwards takes
				// its null branch.
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			} else {
				if (mCharging_Base != null) {
					// The delegate's Init reports the outcome itself;
					// Brasaria_Egame_Charging.Init, for example, calls Brasaria_InitSuccess after
					// EgamePay.init.
					mCharging_Base.Init();
				} else {
					Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  ClassNotFoundException, e = " + e);
			// step 1 means the info class itself was not found, so init still succeeds with a
			// fixed SDKVER and no delegate. step 2 means the named channel class was not found,
			// which is reported as failure.
			if (step == 1) {
				Brasaria_Statics.SDKVER = "3.1.5.10050.003";
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			} else {
				Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  IllegalAccessException, e = " + e);
			// These come from the newInstance calls on the info class or the channel class, which
			// init_BaseClass does not catch.
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  InstantiationException, e = " + e);
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
		}
	}
	
	// 反射调用Brasaria_Channels_Info类中的方法
	private int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		Class<?> infoClass = null;
		Method method_package = null;
		Method method_class = null;
		Method method_ver = null;
		String packageName = null;
		String className = null;
		
		try {
			
			step = 1;
			// A ClassNotFoundException here is not among the catches below, so it reaches init()
			// with step still 1.
			infoClass = Class.forName("brasaria.android.channels.Info.Brasaria_Channels_Info");
			
			step = 2;
			method_package = infoClass.getDeclaredMethod("getPackageName");
			method_class = infoClass.getDeclaredMethod("getClassName");
			method_ver = infoClass.getDeclaredMethod("getChannelsVer");
			// Each getter is invoked on its own fresh instance, so the info class needs an
			// accessible no-argument constructor.
			packageName = (String) method_package.invoke(infoClass.newInstance());
			className = (String) method_class.invoke(infoClass.newInstance());
			String ver = (String) method_ver.invoke(infoClass.newInstance()); 
			Brasaria_Statics.SDKVER = "3.1.5." + ver; 
			Logs.i("info", "init_BaseClass  channels packageName = " + packageName + " ,className = " + className + " , Brasaria_Statics.SDKVER = " + Brasaria_Statics.SDKVER);
			// 判断SDK内置调用何家计费
			if (packageName != null) {
				// Returns before className is checked or any channel class is loaded, so the GW
				// path needs neither.
				if ("brasaria.android.channels.GW".equals(packageName)) {
					return 1;
				}
			}
			
		} catch (SecurityException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  SecurityException e = " + e);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			Logs.i("info", "init_BaseClass  NoSuchMethodException e = " + e1);
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
			Logs.i("info", "init_BaseClass  IllegalArgumentException e = " + e2);
		} catch (InvocationTargetException e3) {
			e3.printStackTrace();
			Logs.i("info", "init_BaseClass  InvocationTargetException e = " + e3);
		}

		// 判断调用是否正常
		if (Brasaria_Statics.IsNull(packageName) || Brasaria_Statics.IsNull(className)) {
			// With a name missing, no delegate is made, and init() reports Brasaria_InitFail(-1).
			return 0;
		}
		
		// The full class name is packageName + "." + className. The class must extend
		// Brasaria_Base_Charging, or the cast throws ClassCastException, which init() does not
		// catch.
		Class<?> cls = Class.forName(packageName + "." + className);
		mCharging_Base = (Brasaria_Base_Charging) cls.newInstance();
		// If forName or newInstance above throws, step stays 2.
		step = 3;
		return 0;
	}
	
//======================================================================================
	/**
	 * 回调到具体计费流程
	 */
	public boolean Pay() {
		// Each forwarding method below follows this pattern: with no delegate it logs and returns
		// a fixed fallback, otherwise it passes the call and the delegate's result through.
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Pay() mCharging_Base is NULL!!!");
			return false;
		} else  
			return mCharging_Base.Pay();
	}
	
	/**
	 * 具体平台接口登陆入口
	 */
	public boolean Login() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Login() mCharging_Base is NULL!!!");
			return false;
		} else
			return mCharging_Base.Login();		
	}
	
	public void Destroyed() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Destroyed() mCharging_Base is NULL!!!");
			return;
		} else 
			mCharging_Base.Destroyed();
	}
	
	// 只在activity中调用
	public void ConfigurationChanged(Configuration newConfig) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
			return;
		} else 
			mCharging_Base.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 具体平台接口退出入口
	 */
	public boolean Exit() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Exit() mCharging_Base is NULL!!!");
			return false;
		} else {
			return mCharging_Base.Exit();
		}
	}
	
	/**
	 * 切换帐号
	 */
	public String SwitchAccount() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->SwitchAccount() mCharging_Base is NULL!!!");
			// The return value tells the caller who handled the switch: "brasaria" when no
			// delegate exists, "channel" after the delegate's SwitchAccount ran.
			return "brasaria";
		} else {
			mCharging_Base.SwitchAccount();
			return "channel";
		}
	}
	
	/**
	 * 进入渠道个人中心
	 */
	public void Goto_UserCenter() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Goto_UserCenter() mCharging_Base is NULL!!!");
			return;
		} else 
			mCharging_Base.Goto_UserCenter();
	}
	
	/**
	 * 根据服务器下发数据，获取对应的sdk计费参数 data为null表示offline analysis
	 */
	public boolean Analysis_ChargrInfo(JSONObject data) {
		// Unlike the early-return methods, the null case falls through to the final return false.
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Analysis_ChargrInfo() mCharging_Base is NULL!!!");
		} else { 
			return mCharging_Base.Analysis_ChargrInfo(data);
		} 
		
		return false;
	}
	
	/**
	 * 注销。
	 */
	public void logout() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->logout() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.logout();
		}
	}
	
	/**
	 * activity 调用
	 */
	public void onStart() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onStart() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.onStart();
		}
		return;
	}
	
	/**
	 * activity 调用
	 */
	public void onResume() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onResume() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.onResume();
		}
	}
	/**
	 * activity 调用
	 */
	public void onPause() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onPause() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.onPause();	
		}
	}
	
	/**
	 * activity 调用
	 */
	public void onStop() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onStop() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.onStop();
		}
	}
	
	/**
	 * activity 调用
	 */
	public void onRestart() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onRestart() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.onRestart();
		}
	}
	
	/**
	 * activity 调用
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent intent) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onActivityResultBrasariaPay() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.onActivityResultBrasariaPay(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * activity 调用
	 */
	public void onNewIntent(Intent intent) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onNewIntent() mCharging_Base is NULL!!!");
			return;
		} else 
			mCharging_Base.onNewIntent(intent);
	}
	
	/**
	 * 渠道计费获取getEnableInterface参数
	 */
	public String GetEnableInterface() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->GetEnableInterface() mCharging_Base is NULL!!!");
			// Callers get an empty string rather than null when no channel is loaded.
			return "";
			} else {
				return mCharging_Base.GetEnableInterface();
		     }
	}
	
	/**
	 * 渠道计费接口
	 */
	public void Action_Pause() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Action_Pause() mCharging_Base is NULL!!!");
			return;
		} else {
			mCharging_Base.Action_Pause();
		}
	}
	
	/**
	 * 启动悬浮框
	 */
	public void ShowFloatFrame() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->ShowFloatFrame() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.ShowFloatFrame();
		}
	}
	
	// 关闭悬浮框
	public void CloseFloatFrame() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->CloseFloatFrame() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.CloseFloatFrame();
		}
	}
	
	// 角色信息同步
	public void SendRoleInfo(int type, String serverid, String rolename, String roleid) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->SendRoleInfo() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.sendRoleInfo(type, serverid, rolename, roleid);
		}
	}
	
	// 调用渠道SNS分享
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->GoSnsShare() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.GoSnsShare(thirdType, shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
		}
	}
	
	// 扩展接口
	public String Channel_Spreads(String... data) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Channel_Spreads() mCharging_Base is NULL!!!");
			// Both Channel_Spreads overloads return null when no channel is loaded.
			return null;
		} else {
			return mCharging_Base.Channel_Spreads(data);
		}
	}
	
	// 扩展接口,带Map<String, Object>参数
	public String Channel_Spreads(HashMap<String, Object> map, Object... data) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Channel_Spreads() mCharging_Base is NULL!!!");
			return null;
		} else {
			return mCharging_Base.Channel_Spreads(map, data);
		}
	}

	// 用于补单
	public void Channel_ReplaceOrder() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Channel_ReplaceOrder() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.Channel_ReplaceOrder();
		}
	}
	
	// 游戏是否开启背景音乐
	public boolean Channel_EnableMusic() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Channel_EnableMusic() mCharging_Base is NULL!!!");
			// Background music defaults to enabled when no channel is loaded.
			return true;
		} else {
			return mCharging_Base.Channel_EnableMusic();
		}
	}
}
