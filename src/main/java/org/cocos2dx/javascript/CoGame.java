/*
 * Provides a string-in, string-out command table. init registers device-state listeners and fills
 * a map from command names to handlers, and runCmd looks a name up and returns that handler's
 * string. Handlers either read device facts directly or forward to the CoSDKMgr singleton. The
 * shared phone-signal listener and battery receiver supply the values returned by the network and
 * battery commands. init must run before runCmd, and term undoes the registrations that init made.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.digging.rxah.gp.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public final class CoGame {
	
	/**
	 * Each handler receives the command name plus four string arguments. The handlers here use at
	 * most the first, which some treat as a JSON string. runCmd turns a null return into "".
	 */
	private interface ICmdHandler {
		String runCmd(String name, String p0, String p1, String p2, String p3);
	}
	
	/**
	 * Filled only by init and keyed by command name, so before init every lookup misses. Calling
	 * init again replaces each handler with a new instance, which also drops the cached device
	 * UUID.
	 */
	private static HashMap<String, ICmdHandler> _cmdHandlerMap = new HashMap<>();
	/**
	 * It gets signal-strength callbacks only between registerNotify and unregisterNotify. Its
	 * signalLevel is returned as is for mobile connections.
	 */
	private static CoPhoneStateListener _PhoneStateListener = new CoPhoneStateListener();
	private static BatteryReceiver _batteryReceiver = new BatteryReceiver();
	
	/**
	 * Both registrations share one try block. If the telephony step throws, the battery receiver
	 * is not registered either, and the error is only printed.
	 */
	private static void registerNotify() {
		Context context = AppActivity.getContext();
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(_PhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			
			// 注册电池信息更新广播
			context.registerReceiver(_batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the signal-strength listener, then the battery receiver. unregisterReceiver throws when
	 * the receiver was never registered; that is caught and only logged.
	 */
	private static void unregisterNotify() {
		Context context = AppActivity.getContext();
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
			context.unregisterReceiver(_batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts as an emulator when Build.PRODUCT is exactly "sdk" or contains "_sdk" or "sdk_", so
	 * "sdk_phone" matches and "mysdk" does not. A null product or any exception gives false.
	 */
	private static boolean  isAndroidEmulator() {
		try {
			String product = Build.PRODUCT;
			if (product == null) {
				return false;
			}
			return product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Registers the signal and battery listeners before filling the map, so those commands have
	 * their sources once init returns.
	 */
	public static void init() {
		registerNotify();
		
		// 获取手机机型
		_cmdHandlerMap.put("getDeviceName", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				if (CoGame.isAndroidEmulator()) {
					return "Emulator";
				}
				String manufacturer = Build.MANUFACTURER;
				String model = Build.MODEL;
				if (model == null || manufacturer == null) {
					return "Unknown";
				}
				// Avoids repeating the manufacturer when the model already starts with it.
				// Manufacturer "Abc" with model "Abc 7" gives "Abc 7", and with model "7" gives
				// "Abc 7". The prefix test is case-sensitive.
				if (model.startsWith(manufacturer)) {
					return model;
				} else {
					return manufacturer + " " + model;
				}
			};
		});
		
		// 取网络信息
		_cmdHandlerMap.put("getNetWorkInfo", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				try {
					Context context = AppActivity.getContext();
					ConnectivityManager cm = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					// A missing or disconnected network returns "-=0". A connected network that is
					// neither Wi-Fi nor mobile falls through to "?=0", as does any exception.
					if (info != null && info.isConnected()) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							// WiFi－信号强度
							String degreeLevel = "0";
							WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							if (wifiInfo != null) {
								// RSSI buckets: 0 down to -50 gives 3, below -50 down to -70 gives
								// 2, and everything else, below -70 or positive, gives 1. For
								// example, -65 returns "WIFI=2". With no WifiInfo the level stays
								// "0".
								int rssi = wifiInfo.getRssi();
								if (rssi <= 0 && rssi >= -50) {
									degreeLevel = "3";
								} else if (rssi < -50 && rssi >= -70) {
									degreeLevel = "2";
								} else {
									degreeLevel = "1";
								}
							}
							return "WIFI=" + degreeLevel;
						} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							// 移动网络－信号强度
							return "MOBILE=" + _PhoneStateListener.signalLevel;
						}
					} else {
						// 无网络连接
						return "-=0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "?=0";
			};
		});
		
		// 电量返回
		_cmdHandlerMap.put("getBatteryUsage", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				return _batteryReceiver.batteryPercent;
			};
		});
		
		// 取DeviceUUID
		_cmdHandlerMap.put("getDeviceUUID", new ICmdHandler(){
			// Computed on the first call and cached in this handler instance. A failure caches ""
			// and is not retried.
			private String _uuid = null;
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				if (_uuid == null) {
					try {
						final String androidId = android.provider.Settings.Secure.getString(AppActivity.getContext().getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);
						String devIdShort = Build.BRAND + "/" + Build.PRODUCT + "/"
								+ Build.DEVICE + "/" + Build.ID + "/" + Build.VERSION.INCREMENTAL;
						// Each 32-bit hashCode is widened to a long for one half of the UUID, so
						// the value repeats while ANDROID_ID and the build fields stay the same. A
						// null ANDROID_ID throws in hashCode and ends in the catch.
						_uuid = new UUID(androidId.hashCode(), devIdShort.hashCode()).toString();
					} catch (Exception e) {
						_uuid = "";
						e.printStackTrace();
					}
				}
				return _uuid;
			};
		});
		
		// 取包名
		_cmdHandlerMap.put("getPackageName", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				String packageName = "";
				try {
					Context context = AppActivity.getContext();
					// Returns the app_name string resource, not context.getPackageName(), and
					// calls onStartupDone as a side effect. If the cast fails, the name has
					// already been read and is still returned.
					packageName = context.getResources().getString(R.string.app_name);
					AppActivity act = (AppActivity) context;
					act.onStartupDone();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return packageName;
			};
		});
		
		// 取渠道ID
		_cmdHandlerMap.put("getChannelId", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				try {
					return CoSDKMgr.getInstance().getChannelId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			};
		});
		
		// 取GameId
		_cmdHandlerMap.put("getGameId", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				String gameId = "";
				try {
					gameId = AppActivity.getContext().getResources().getString(R.string.game_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return gameId;
			};
		});
		
		// 判断渠道初始化状态
		_cmdHandlerMap.put("SDK_getState", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				// Maps the account state codes set through CoSDKAccount.setState to names. Any
				// code other than 0, 1, 2, 100, 101 or 200 returns "".
				int state = CoSDKMgr.getInstance().getState();
				if (state == 0) {
					return "INITING";
				} else if (state == 1) {
					return "INITSUCCESS";
				} else if (state == 2) {
					return "INITFALIED";
				} else if (state == 100) {
					return "LOGINING";
				} else if (state == 101) {
					return "LOGINSUCCESS";
				} else if (state == 200) {
					return "LOGOUTING";
				} else {
					return "";
				}
			};
		});
		
		// 发起用户登录
		_cmdHandlerMap.put("SDK_login", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().doLogin();
				return "";
			};
		});

		// 发起用户注销
		_cmdHandlerMap.put("SDK_logout", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().doLogout();
				return "";
			};
		});
		
		// 提交游戏信息
		_cmdHandlerMap.put("SDK_commitGameInfo", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().doSubmitGameInfo(strJson);
				return "";
			};
		});
		
		// 发起支付请求
		_cmdHandlerMap.put("SDK_pay", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().doPay(strJson);
				return "";
			};
		});
		
		// 取渠道属性
		_cmdHandlerMap.put("SDK_getChannelProp", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				// Runs synchronously on the calling thread, unlike the SDK commands that CoSDKMgr
				// posts to the UI thread.
				return CoSDKMgr.getInstance().getChannelProp(strJson);
			};
		});
		
		// 尝试退出游戏
		_cmdHandlerMap.put("SDK_tryExit", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().tryExit();
				return "";
			};
		});

		// 绑定账号到新渠道
		_cmdHandlerMap.put("SDK_bindAccount", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().bindAccount();
				return "";
			};
		});
		
		// 返回启动耗用时间
		_cmdHandlerMap.put("getStartupTime", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				// If the context is not an AppActivity, the ClassCastException reaches
				// CoGame.runCmd, which logs it and returns "".
				AppActivity act = (AppActivity) AppActivity.getContext();
				return String.valueOf(act.getStartupTime());
			};
		});
		
		// 分享
		_cmdHandlerMap.put("SDK_share", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().share(strJson);
				return "";
			};
		});
		
		// 开始检查更新
		_cmdHandlerMap.put("SDK_checkUpdate", new ICmdHandler(){
			public String runCmd(String name, String strJson, String p1, String p2, String p3) {
				CoSDKMgr.getInstance().checkUpdate();
				// Returns "1" as soon as the check is posted, before it runs on the UI thread.
				return "1";
			};
		});
		
		// get_isGooglePackage
		_cmdHandlerMap.put("get_isGooglePackage", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				String retstr = "";
				try {
					Context context = AppActivity.getContext();
					retstr = context.getResources().getString(R.string.google_play);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return retstr;
			};
		});
		
		// SDK_googleGetObbFile
		_cmdHandlerMap.put("SDK_googleGetObbFile", new ICmdHandler(){
			public String runCmd(String name, String p0, String p1, String p2, String p3) {
				Context context = AppActivity.getContext();
				// Builds <obbDir>/main.<versionCode>.<packageName>.obb, so obb dir "/x", version
				// 12 and package "a.b" give "/x/main.12.a.b.obb". Locale.ROOT keeps the digits
				// ASCII. A missing obb dir or missing package info returns "".
				File obb_dir = context.getObbDir();
				if (obb_dir == null) {
					return "";
				}
				String obbPath = obb_dir.getAbsolutePath();
				int versionCode = 0;
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					versionCode = packageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return "";
				}
				String fname = String.format(Locale.ROOT, "%s/main.%d.%s.obb", obbPath, versionCode, context.getPackageName());
				Log.d("cocos2d-x.debug.info", "SDK_googleGetObbFile: " + fname);
				return fname;
			};
		});
	}
	
	/**
	 * Only undoes the registrations. The handler map stays filled, so commands still answer, but
	 * the listener and receiver get no further callbacks.
	 */
	public static void term() {
		unregisterNotify();
	}
	
	/**
	 * Never returns null: an unknown name, a null handler result or a thrown exception all give
	 * "". Exceptions are only logged at debug level.
	 */
	public static String runCmd(String name, String p0, String p1, String p2, String p3) {
		ICmdHandler handler = _cmdHandlerMap.get(name);
		if (handler != null) {
			try {
				String ret = handler.runCmd(name, p0, p1, p2, p3);
				if (ret != null) {
					return ret;
				}
			}catch (Exception e) {
				// 失败不显示错误
				Log.d("cocos2d-x.debug.info", "CoGame.runCmd: " + name + " : " + e.getMessage());
			}
		}
		return "";
	}
}
