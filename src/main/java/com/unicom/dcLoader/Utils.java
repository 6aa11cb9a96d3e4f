/*
 * Serves as the single entry point of a carrier payment SDK. It checks the host app's process and
 * manifest, extracts native libraries and support files from assets or from a stored update
 * folder, and loads them. It then forwards every payment, command, lifecycle and exit call either
 * to SubUtils or, by reflection, to com.unipay.unipay_sdk.UniPay. The shared field initState gates
 * all of those calls, and sdkSelect, read from preferences, picks the backend they go to. Results
 * from either backend arrive as Messages on mainHandler, which turns them into callbacks on the
 * listener the latest call stored. initSDK must run first, from Application.onCreate, before
 * initPayContext, pay or the other calls do anything.
 */
package com.unicom.dcLoader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.unicom.wostore.unipay.paysecurity.SecurityActivity;
import com.unicom.wostore.unipay.paysecurity.SecurityServiceFramework;
import com.unicom.wostore.unipay.paysecurity.UpdateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide singleton whose fields are shared by callers, the main-thread handler, the timer
 * threads and the loader threads.
 */
public class Utils {

	private static Utils instance;
	/**
	 * Context stored by initSDK only after all its checks pass; the loader, preference helpers and
	 * several forwarders use it, so they assume initSDK has run.
	 */
	private Context appContext;
	
	private InitWaitTask initTask;
	private Timer initTimer;
	private UnipayPayResultListener payCallback;
	private Activity activity;
	private UnipayPayResultListener initListener;

	/**
	 * One timer shared by every loaderTask; cancelling a TimerTask stops only that task, so the
	 * same timer serves every retry.
	 */
	private Timer loadTimer = new Timer();
	private loaderTask currentLoader;
	/**
	 * Incremented by each startLoaderTask; the watchdog retries only while it is at most 3, so at
	 * most four load attempts run.
	 */
	private int loadCount = 0;
	/**
	 * processIdsBefore is the pid snapshot taken when a load starts; processIdsNow and
	 * newProcessIds are filled by the watchdog to find pids that appeared since then.
	 */
	private int[] processIdsNow;
	private int[] processIdsBefore;
	private int[] newProcessIds;

	/**
	 * Pay state values passed as payState to UnipayPayResultListener; the failure paths in this
	 * class report FAILED (2) and initialisation success reports SUCCESS (1).
	 */
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCEL = 3;
	public static final int CALLED_ERROR = -2;

	public static final int SMS_SEND = 5;
	public static final int VAC_SEND = 8;
	public static final int MONTH_SEND = 11;
	public static final int UNMONTH_SEND = 12;
	public static final int DX_SMS_SEND = 13;

	public static final int SUBCOMMIT_VAC = 20;
	public static final int SUCCESS_SMS = 21;
	public static final int SUBCOMMIT_WEBALIPAY = 22;
	public static final int SUCCESS_KALIPAY = 23;
	public static final int SUBCOMMIT_SZF = 24;

	public static final int SUCCESS_EXCHANGECODE = 25;

	public static final int CANCEL_FIRSTPAGE = 26;
	public static final int CANCEL_VACPAYPAGE = 27;
	public static final int CANCEL_OTHERPAYPAGE = 28;
	public static final int CANCEL_CHANGECODE = 29;
	public static final int CANCEL_VACYZM = 30;
	public static final int CANCEL_CHINAMOBILE = 31;
	// 预计费短信
	public static String SIMPLE = "0";
	// 包月
	public static String SUBMONTH = "1";
	// 包月取消
	public static String UNSUBMONTH = "2";

	private static final String loadInfoPrefs = "sdk_load_info";
	private static final String loadPathKey = "sdk_loadpath";
	private static final String currentLoadPathKey = "sdk_currentloadpath";

	/**
	 * -1 until a backend has been loaded and started, 1 afterwards; every public forwarder checks
	 * for 1 before doing anything.
	 */
	private int initState = -1;
	/**
	 * "1" routes calls to subUtils and any other value to the reflected UniPay class;
	 * readSdkSelect overwrites it from preferences on each load attempt.
	 */
	private String sdkSelect = "1";

	private int initFlag;
	/**
	 * Compared with 852642486 in initSDK; mainHandler sets it to that value before re-running
	 * initSDK, which skips the Application.onCreate stack check.
	 */
	private static int checkCode = 7454212;
	/**
	 * Set once by initPayContext and never cleared, so later calls only get an immediate success
	 * callback.
	 */
	private boolean initStarted = false;

	/**
	 * Stored under shellVerKey by clearUpdateFilesIfChanged; a different stored value on a later
	 * start clears all update state.
	 */
	public static final String unipaysdk_apiver = "1.0.0LS20160119";

	private static final String logTag = "unipaysdk";

	public static void log_e(String msg) {
		Log.e(logTag, logTag + ":" + msg);
	}

	public static void log_i(String msg) {
		Log.i(logTag, logTag + ":" + msg);
	}

	public static enum SimType {
		unknow, chinaunicom, chinatele, chinamobile, error
	}

	/**
	 * Bound to the main looper so every listener callback below reaches the app on the UI thread,
	 * whichever thread the backend posted from. arg1 selects the message kind, and any value not
	 * listed is treated as a pay result.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Re-initialisation request: initState is reset so initSDK loads again instead of only
			// restarting, and checkCode is switched because this call comes from the handler, not
			// from Application.onCreate.
			if (msg.arg1 == 100021) {
				initState = -1;
				checkCode = 852642486;
				initSDK(appContext, initListener);
				return;
			} else if (msg.arg1 == 200031) {
				String s = "";
				try {
					// A null obj throws here, and the command result is then sent as an empty
					// string.
					s = msg.obj.toString();
				} catch (Exception e) {
				}
				commandListener.CommandResult(s);
			} else if (msg.arg1 == 300000) {
				// Result of the payment-context setup started by initPayContext; arg2 becomes
				// payState and the other fields stay empty.
				if (payCallback != null)
					payCallback.PayResult("", msg.arg2, 0, "");
			} else if (msg.arg1 == 400000) {
				if (exitListener != null) {
					// An arg2 of 1 confirms the exit; any other value cancels it.
					if (msg.arg2 == 1) {
						exitListener.onConfirmExit();
					} else {
						exitListener.onCancelExit();
					}
				}
			} else if (msg.arg1 == 500000) {
				if (pauseListener != null) {
					pauseListener.onGameResume();
				}
			} else {
				// Pay result: arg1 is the pay state, arg2 the provider code, and obj text of the
				// form msg[paycode=code]. For example "ok[paycode=001]" yields payMsg "ok" and
				// payCode "001". Text without brackets makes substring throw, which leaves both
				// empty.
				String payCode = "";
				String payMsg = "";
				try {
					String s = msg.obj.toString();
					if (!s.equals("")) {
						payMsg = s.substring(0, s.indexOf("["));
						payCode = s.substring(
								s.indexOf("[paycode=") + "[paycode=".length(),
								s.indexOf("]"));
					}
				} catch (Exception e) {
				}
				try {
					if (payCode == null)
						payCode = "";
					if (payMsg == null)
						payMsg = "";
					// payListener belongs to the most recent pay call; if none was ever set, the
					// exception is caught and nothing is reported.
					payListener.PayResult(payCode, msg.arg1, msg.arg2, payMsg);
				} catch (Exception e) {

				}
			}
		}
	};

	private UnipayCommandResultListener commandListener;

	private Utils() {
	}

	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/**
	 * Watchdog for one native load attempt. startLoaderTask schedules it with a 3000 ms delay and
	 * a 1000 ms period and cancels it as soon as the load returns. If the load is still running on
	 * the fifth run, about 7 seconds in, it kills the newest process that appeared since the load
	 * began and starts another attempt.
	 */
	private class loaderTask extends TimerTask {
		private int totaltimes = 0;
		private int gapseconds = 1000;

		public void run() {
			try {
				runsInner();
			} catch (Exception e) {
				log_e("loadertask error");
				cancel();
			}
		}

		private void runsInner() {
			// Counts 1000 per run regardless of real time, so the 5000 threshold is reached on the
			// fifth run.
			totaltimes += gapseconds;
			if (totaltimes >= 5000) {
				processIdsNow = DynProcessUtil.getProcessIdList();
				if (processIdsNow != null && processIdsNow.length > 0) {
					newProcessIds = new int[processIdsNow.length];
					int pidLen = 0;
					for (int i = 0; i < processIdsNow.length; i++) {
						// Without a before-snapshot no pid counts as new, so nothing is killed and
						// only the retry happens.
						if (processIdsBefore == null
								|| processIdsBefore.length == 0) {
							continue;
						} else {
							boolean isNewPid = true;
							for (int j = 0; j < processIdsBefore.length; j++) {
								if (processIdsNow[i] == processIdsBefore[j]) {
									isNewPid = false;
									break;
								}
							}
							if (isNewPid) {
								newProcessIds[pidLen] = processIdsNow[i];
								pidLen++;
							}
						}
					}
					// Among the new pids the largest number is chosen; 0 means none was found and
					// no kill is attempted.
					int toKillPid = 0;
					for (int i = 0; i < pidLen; i++) {
						if (newProcessIds[i] > toKillPid)
							toKillPid = newProcessIds[i];
					}
					if (toKillPid != 0) {
						try {
							log_e("kill pid:" + toKillPid);
							android.os.Process.killProcess(toKillPid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The task stops itself before any retry, so only the new attempt's watchdog keeps
				// running on loadTimer.
				cancel();
				// loadCount was already incremented by startLoaderTask, so retries follow attempts
				// 1, 2 and 3 and the fourth attempt has none.
				if (loadCount <= 3) {
					log_e("loader " + loadCount + " times");
					// The retry runs on a new thread because startLoaderTask blocks in subUtils.a
					// and must not hold the timer thread.
					new Thread() {
						public void run() {
							startLoaderTask(appContext);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Null arguments only log and return without calling the listener. Otherwise the listener
	 * becomes payListener, beforePay runs, and the call goes to the selected backend with
	 * mainHandler for the result. If initialisation has not completed, the listener gets FAILED
	 * with code 2 at once.
	 */
	private void payOnlineAnyMoney(final Context context,
			final String businessCode, String appKey, String tradeSeq,
			final UnipayPayResultListener listener) {
		if (context == null || businessCode == null || appKey == null
				|| tradeSeq == null || listener == null) {
			log_e("payOnlineAnyMoney parameter error");
			return;
		}
		// Stored before dispatch because the result arrives later through mainHandler's default
		// branch.
		this.payListener = listener;
		try {
			// Errors from beforePay are ignored so they cannot stop the payment.
			UpdateManager.getInstance().beforePay();
		} catch (Exception e) {

		}
		try {
			if (initState == 1) {
				if ((getsdkselect(context))) {
					subUtils.payOnlineAnyMoney(context, businessCode, appKey,
							tradeSeq, mainHandler);
				} else {
					// Reflection route: gets the UniPay singleton and invokes the method with the
					// same parameter types; a missing class or method ends in the catch without
					// any callback.
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("payOnlineAnyMoney", Context.class,
							String.class, String.class, String.class,
							Handler.class).invoke(o, context, businessCode,
							appKey, tradeSeq, mainHandler);
				}
			} else {
				listener.PayResult("", 2, 2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Online payment with a trade sequence, cp id and pay point; validation, listener storage and
	 * routing match payOnlineAnyMoney.
	 */
	private void payOnlineWithWostre(final Context context,
			final String tradeSeq, String cpID, String wostorePayPoint,
			final UnipayPayResultListener listener) {
		if (context == null || tradeSeq == null || cpID == null
				|| wostorePayPoint == null || listener == null) {
			log_e("payOnlineWithWostre parameter error");
			return;
		}
		this.payListener = listener;
		try {
			UpdateManager.getInstance().beforePay();
		} catch (Exception e) {

		}
		try {
			if (initState == 1) {
				if (getsdkselect(context)) {
					subUtils.payOnlineWithWostre(context, tradeSeq, cpID,
							wostorePayPoint, mainHandler);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("payOnlineWithWostre", Context.class,
							String.class, String.class, String.class,
							Handler.class).invoke(o, context, tradeSeq, cpID,
							wostorePayPoint, mainHandler);
				}
			} else {
				listener.PayResult("", 2, 2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports through the given handler rather than mainHandler: before initialisation it sends
	 * what=2 with a text message instead of calling a listener.
	 */
	private void payA(Context context, String calcode, Handler handler) {
		try {
			if (initState == 1) {
				subUtils.payA(context, calcode, handler);
			} else {
				getCheckCode();
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "SDK没有初始化";
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one native load attempt on the calling background thread. It arms the watchdog,
	 * snapshots the current pids and blocks in subUtils.a. On a return of 1 it posts startSdk to
	 * the main thread, so initialisation finishes there.
	 */
	private void startLoaderTask(final Context mContext) {
		try {
			loadCount++;
			currentLoader = new loaderTask();
			// Scheduled before the snapshot and the blocking call, so a hang anywhere in
			// subUtils.a is covered.
			loadTimer.schedule(currentLoader, 3000, 1000);
			processIdsBefore = DynProcessUtil.getProcessIdList();
			if (processIdsBefore == null) {
				// An empty array rather than null marks "no snapshot", which the watchdog treats
				// as nothing new.
				processIdsBefore = new int[0];
			}

			int ret = subUtils.a(mContext);
			// Cancelling here, once the load has returned, is what stops the watchdog from killing
			// or retrying.
			if (currentLoader != null) {
				currentLoader.cancel();
				currentLoader = null;
			}
			if (ret == 1) {
				mainHandler.post(new Runnable() {
					public void run() {
						try {
							startSdk(mContext, initFlag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes initialisation for the subUtils backend only: it starts it with initFlag and
	 * mainHandler, sets initState to 1 and reports success to initListener. With any other
	 * selection it does nothing and sends no callback.
	 */
	private void startSdk(Context context, int initFlag) {
		try {
			if (getsdkselect(context)) {
				subUtils.i(context, initFlag, mainHandler);
				initState = 1;
				initListener.PayResult("", 1, 1, "sdk初始化成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private UnipayPauseListener pauseListener;

	/**
	 * Returns an empty string when ctx is null, before initialisation, or on any error; the query
	 * itself always uses appContext, not ctx.
	 */
	public String getChannelID(Context ctx) {
		String cp = "";
		if (ctx == null) {
			log_e("parameter error");
			return "";
		}
		try {
			if (initState == 1) {
				if ((getsdkselect(appContext))) {
					cp = subUtils.getChannelID(appContext);
				}
				else {
					Class<?> clazz = Class.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					cp = (String) clazz.getDeclaredMethod("getChannelID", Context.class)
							.invoke(o, appContext);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cp;
	}

	/**
	 * Used before initialisation: classifies the SIM by the prefix of the subscriber id from
	 * TelephonyManager. An empty or unmatched id falls through to chinaunicom, not unknow.
	 */
	private SimType detectSimType(Context cx) {
		TelephonyManager tm = (TelephonyManager) cx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = tm.getSubscriberId();
		// The prefix groups are tested in the order chinaunicom, chinatele, chinamobile, and the
		// first group that matches decides.
		boolean isUnicom = !TextUtils.isEmpty(subscriberId)
				&& (subscriberId.startsWith("46001")
						|| subscriberId.startsWith("46006") || subscriberId
							.startsWith("46009"));
		if (isUnicom) {
			// 联通
			return SimType.chinaunicom;
		}

		boolean isTele = !TextUtils.isEmpty(subscriberId)
				&& (subscriberId.startsWith("46003")

				|| subscriberId.startsWith("46005")

				|| subscriberId.startsWith("46011") || subscriberId
						.startsWith("20404"));
		if (isTele) {

			// 电信

			return SimType.chinatele;
		}

		boolean isChinaMobile = !TextUtils.isEmpty(subscriberId)

		&& (subscriberId.startsWith("46000")
				|| subscriberId.startsWith("46002")

				|| subscriberId.startsWith("46007") || subscriberId
					.startsWith("46020"));

		if (isChinaMobile) {

			// 移动
			return SimType.chinamobile;

		}
		return SimType.chinaunicom;

	}

	/**
	 * Does nothing before initialisation; otherwise it forwards to the selected backend, whose
	 * reflected method is named moreGame.
	 */
	public void MoreGame(Context context) {
		try {
			if (initState == 1) {
				if ((getsdkselect(context))) {
					subUtils.m(context);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("moreGame", Context.class).invoke(o,
							context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a free-form command. The answer arrives as arg1 200031 on mainHandler and goes to the
	 * stored commandListener; before initialisation the listener gets the failure text at once.
	 */
	public void customCommand(final Context context,
			final String command, final UnipayCommandResultListener listener) {
		if (context == null || command == null || listener == null) {
			log_e("command parameter error");
			return;
		}
		this.commandListener = listener;
		try {
			if (initState == 1) {
				if ((getsdkselect(context))) {
					subUtils.customCommand(context, command, mainHandler);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("customCommand", Context.class,
							String.class, Handler.class).invoke(o, context,
							command, mainHandler);
				}
			} else {
				listener.CommandResult("初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After initialisation the backend returns a code, mapped as 1 chinaunicom, 2 chinatele, 3
	 * chinamobile, -1 unknow and anything else error; exceptions also give error.
	 */
	public SimType getSimType(Context context) {
		try {
			if (initState != 1) { // SDK初始化失败时候，手工进行SIM卡判断
				return detectSimType(context);
			} else {
				int i = 3;
				if (getsdkselect(context)) {
					i = subUtils.simtype(context);
				} else {
					// checkCard is invoked with a null receiver, which works only because the call
					// targets a static method.
					Class<?> clazz = Class
							.forName("com.unipay.tools.PhoneInfoTools");
					Object o = null;
					i = (Integer) clazz.getDeclaredMethod("checkCard",
							Context.class).invoke(o, context);
				}

				if (i == 1) {

					return SimType.chinaunicom;

				} else if (i == 2) {

					return SimType.chinatele;

				} else if (i == 3) {

					return SimType.chinamobile;

				} else if (i == -1) {
					return SimType.unknow;
				} else {
					return SimType.error;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return SimType.error;
	}

	public interface UnipayCommandResultListener {
		public void CommandResult(String resultMsg);
	}

	/**
	 * Callback for init and pay results: payState holds the SUCCESS, FAILED or CANCEL values,
	 * provider_rspcode and provider_rspdesc carry the backend's code and text, and ammountCode the
	 * paycode parsed by mainHandler.
	 */
	public interface UnipayPayResultListener {
		public void PayResult(String ammountCode, int payState,
				int provider_rspcode, String provider_rspdesc);
	}

	/**
	 * Exit decision delivered through mainHandler with arg1 400000.
	 */
	public interface UnipayExitListener {
		public void onConfirmExit();

		public void onCancelExit();
	}

	/**
	 * Called when mainHandler receives arg1 500000 after onPause was given this listener.
	 */
	public interface UnipayPauseListener {
		public void onGameResume();
	}

	/**
	 * Before initialisation, or if dispatch throws, the listener is told to confirm the exit at
	 * once so the app can still quit. Otherwise the backend runs its exit flow and answers through
	 * mainHandler.
	 */
	public void exitSDK(final Context context,
			final UnipayExitListener listener) {
		if (context == null || listener == null) {
			log_e("param error");
			return;
		}
		if (initState != 1) {
			if (listener != null) {
				listener.onConfirmExit();
			}
			return;
		}
		this.exitListener = listener;
		try {
			if (getsdkselect(appContext)) {
				subUtils.exitSDK(context, mainHandler);
			}
			else {
				Class<?> clazz = Class
						.forName("com.unipay.unipay_sdk.UniPay");
				Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
				clazz.getDeclaredMethod("exitSDK", Context.class, Handler.class)
						.invoke(o, context, mainHandler);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onConfirmExit();
			}
		}
	}

	/**
	 * Lifecycle forwarder that does nothing before initialisation.
	 */
	public void onPause(Context context) {
		try {
			if (initState == 1) {
				if ((getsdkselect(context))) {
					subUtils.onPause(context);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("onPause", Context.class).invoke(o,
							context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the listener even before initialisation, but calls the backend with mainHandler only
	 * once initState is 1.
	 */
	public void onPause(Context context, final UnipayPauseListener listener) {
		this.pauseListener = listener;
		try {
			if (initState == 1) {
				if ((getsdkselect(context))) {
					subUtils.onPauseExt(context, mainHandler);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("onPause", Context.class, Handler.class)
							.invoke(o, context, mainHandler);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener of the most recent pay call; each new call replaces it, so only the latest caller
	 * receives pay results.
	 */
	private UnipayPayResultListener payListener;
	private UnipayExitListener exitListener;

	/**
	 * 初始化支付功能，异步的方式，不阻塞当前线程
	 */
	public void initPayContext(Activity activity,
			UnipayPayResultListener payCallback) {
		// A null activity reports FAILED at once, and a repeat call reports SUCCESS at once
		// without starting again. Otherwise the activity and callback are kept and InitWaitTask
		// polls every 200 ms, starting immediately, so this may be called before initSDK has
		// finished.
		try {
			if (activity == null) {
				if (payCallback != null) {
					payCallback.PayResult("", 2, 0, "");
				}
				return;
			}

			if (initStarted) {
				if (payCallback != null) {
					payCallback.PayResult("", 1, 0, "");
				}
				return;
			}
			this.activity = activity;
			this.payCallback = payCallback;
			initStarted = true;
			log_e("initPayContext");

			if (initTimer == null)
				initTimer = new Timer();
			// Any earlier waiting task is cancelled so that only one poller runs.
			if (initTask != null)
				initTask.cancel();
			initTask = new InitWaitTask();
			initTimer.schedule(initTask, 0, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isInit() {
		if (initState == 1)
			return true;
		else
			return false;
	}

	public void onResume(Context context) {
		try {
			if (initState == 1) {
				if ((getsdkselect(context))) {
					subUtils.onResume(context);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("onResume", Context.class).invoke(o,
							context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs until initState becomes 1, with no time limit. On the first tick that sees 1 it
	 * cancels and drops the timer, then runs callInitPayContext on the timer thread.
	 */
	private class InitWaitTask extends TimerTask {
		public void run() {
			// 计时器轮询处理
			try {
				if (initState == 1) {
					// --------**SDK初始化成功**----------------
					initTimer.cancel();
					initTask = null;
					initTimer = null;
					callInitPayContext(); // 初始化调用
				} else {
					log_e("waiting init pay context");
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Passes the kept activity and mainHandler to the selected backend, whose result comes back as
	 * arg1 300000; only a dispatch error reports FAILED to payCallback directly.
	 */
	private void callInitPayContext() {
		try {
			if (getsdkselect(appContext)) {
				subUtils.initPayContext(activity, mainHandler);
			} else {
				Class<?> clazz = Class
						.forName("com.unipay.unipay_sdk.UniPay");
				Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
				clazz.getDeclaredMethod("initPayContext", Context.class,
						Handler.class).invoke(o, activity, mainHandler);
			}
		} catch (Exception e) {
			if (payCallback != null) {
				// 表示初始化失败
				payCallback.PayResult("", 2, 0, "");
			}
		}
	}

	/**
	 * 支付方法
	 */
	public void pay(Context mContext, String calcode,
			UnipayPayResultListener listener) {
		// Billing by pay code; this overload passes null as the pay way to either backend.
		if (mContext == null || calcode == null || listener == null) {
			log_e("pay parameter error");
			return;
		}
		this.payListener = listener;
		try {
			UpdateManager.getInstance().beforePay();
		} catch (Exception e) {

		}
		try {
			if (initState == 1) {
				if ((getsdkselect(mContext))) {
					subUtils.p(mContext, calcode, null, mainHandler);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("pay", Context.class, String.class,
							String.class, Handler.class).invoke(o, mContext,
							calcode, null, mainHandler);
				}
			} else {
				listener.PayResult("", 2, 2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 联网支付方式
	 */
	public void payOnline(Context mContext, String tradeSeq, String cpid,
			String amount, UnipayPayResultListener listener) {
		// Online payment with a trade sequence, cp id and amount string; validation and routing
		// match pay.
		if (mContext == null || tradeSeq == null || cpid == null
				|| amount == null || listener == null) {
			log_e("payOnline parameter error");
			return;
		}
		this.payListener = listener;
		try {
			UpdateManager.getInstance().beforePay();
		} catch (Exception e) {

		}
		try {
			if (initState == 1) {
				if ((getsdkselect(mContext))) {
					subUtils.payOnline(mContext, tradeSeq, cpid, amount,
							mainHandler);
				} else {
					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("payOnline", Context.class,
							String.class, String.class, String.class,
							Handler.class).invoke(o, mContext, tradeSeq, cpid,
							amount, mainHandler);
				}
			} else {
				listener.PayResult("", 2, 2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付方法
	 */
	public void pay(Context mContext, String calCode, String payWay,
			UnipayPayResultListener listener) {
		// Same as the three-argument pay, but payWay is required and forwarded to either backend.
		if (mContext == null || calCode == null || payWay == null
				|| listener == null) {
			log_e("pay parameter error");
			return;
		}
		this.payListener = listener;
		try {
			UpdateManager.getInstance().beforePay();
		} catch (Exception e) {

		}
		try {
			if (initState == 1) {
				if ((getsdkselect(mContext))) {
					subUtils.p(mContext, calCode, payWay, mainHandler);
				} else {

					Class<?> clazz = Class
							.forName("com.unipay.unipay_sdk.UniPay");
					Object o = clazz.getDeclaredMethod("getInstance").invoke(clazz);
					clazz.getDeclaredMethod("pay", Context.class, String.class,
							String.class, Handler.class).invoke(o, mContext,
							calCode, payWay, mainHandler);
				}
			} else {
				listener.PayResult("", 2, 2, "初始化失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backend used when sdkSelect is "1"; created together with the singleton.
	 */
	private SubUtils subUtils = new SubUtils();

	public void initSDK(final Context mContext,
			final UnipayPayResultListener initListener) {
		// Checks run in order, and the first failure reports FAILED with code 2 and a reason text:
		// context, main process, API level 9, the three manifest components, then the
		// Application.onCreate stack check. A null listener only logs, since there is nobody to
		// tell.
		if (initListener == null) {
			log_e("listener null");
			return;
		}

		if (mContext == null) {
			initListener.PayResult("", 2, 2, "context null");
			return;
		}

		// 检测是否处于主进程
		if (!isMainProcess(mContext)) {
			initListener.PayResult("", 2, 2, "not in main process");
			return;
		}

		// 检测系统 SDK_INT 是否 >= 9
		if (Build.VERSION.SDK_INT < 9) {
			initListener.PayResult("", 2, 2, "SDK_INT low");
			return;
		}
		checkSmsPermission(mContext);
		// - 检测 manifest 配置
		if (!checkSecurityService(mContext)) {
			initListener.PayResult("", 2, 2, "manifest failed");
			return;
		}
		if (!checkUpdateService(mContext)) {
			initListener.PayResult("", 2, 2, "manifest failed");
			return;
		}
		if (!checkSecurityActivity(mContext)) {
			initListener.PayResult("", 2, 2, "manifest failed");
			return;
		}
		// Runs before the load path is read, because a version change resets the stored path and
		// selection that the loader depends on.
		try {
			clearUpdateFilesIfChanged(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unless a re-init request switched checkCode, the call must come from
		// Application.onCreate, detected by finding callApplicationOnCreate on the current stack.
		if (Utils.getCheckCode() != 852642486) {
			// 检查 initSDK 是否在 Application.onCreate 中调用
			StackTraceElement elements[] = (new Throwable())
					.getStackTrace();
			boolean isOnCreate = false;
			try {
				for (int i = 0; i < elements.length; i++) {
					if (elements[i].getMethodName().equals(
							"callApplicationOnCreate")) {
						isOnCreate = true;
						break;
					}
				}
				if (!isOnCreate) {
					initListener.PayResult("", 2, 2,
							"please call initSDK at application onCreate");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				initListener.PayResult("", 2, 2,
						"please call initSDK at application onCreate");
				return;
			}
		}

		// Written only after every check passed, so a rejected call leaves the earlier context and
		// listener in place.
		appContext = mContext;
		int rc = 0;
		initFlag = 0;
		this.initListener = initListener; // 缓存当前传递的listener

		UpdateManager.getInstance().init(mContext);
		UpdateService.startUpdateService(mContext);
		// An already loaded backend is not loaded again; only startSdk is posted again.
		if (initState != 1) {
			// 加载megjb库
			loadMegjbLibrary(mContext);

			String loadPath = getPref(mContext, loadPathKey);
			// With a stored update path two attempts are allowed. If the first fails, the path is
			// reset by loadLocalSdk or checkLoadFiles, and the second attempt uses the assets.
			// Without a path there is one attempt.
			int rt = (loadPath == null || "".equals(loadPath)) ? 1 : 2;
			for (int i = 0; i < rt && rc != 1; i++) {
				try {
					log_e(String.format("rc(%d/%d), s(%s)", i, rt,
							readSdkSelect(mContext)));
					// 读取选择的sdk
					boolean select = readSdkSelect(mContext);
					if (select) {
						// A result of 1 here only means the native library loaded; initialisation
						// finishes later in startLoaderTask and startSdk, which send the success
						// callback.
						rc = initDotSO(initFlag);
						log_e("result.1: " + rc);
						if (rc == 1) {
							new Thread() {
								public void run(){
									startLoaderTask(mContext);
								}
							}.start();

							break;
						}

					} else {
						rc = loadLocalSdk();
						log_e("result.0: " + rc);
						if (rc == 1) {
							initState = 1; // 必须在这个地方写，因为支付函数判断调用哪个库需要initSDK状态
							initListener.PayResult("", 1, 1, "sdk初始化成功");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} // for

			// The subUtils branch never reports success here; its success callback is sent by
			// startSdk.
			if (rc != 1) {
				initListener.PayResult("", 2, 2, "sdk初始化失败");
			}
		} else {
			// 已经加载过
			mainHandler.post(new Runnable() {
				public void run() {
					try {
						startSdk(mContext, initFlag);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private static int getCheckCode() {
		return checkCode;
	}

	/**
	 * Prepares and loads the native library for the subUtils backend and returns 1 on success, 0
	 * otherwise. An optional helper is first copied from assets/<abi>/libdecrypt.jar to
	 * .ulibs/decrypt.so and loaded. Then libunicomsdk.so is written from the ABI asset or from the
	 * stored update path and loaded with System.load.
	 */
	private int initDotSO(int f) {
		try {
			// 优先读取assets的libunicomsdk.jar和getCpuAbi()
			String cpu_abi = getCpuAbi();
			log_e("cpu_abi:" + cpu_abi);

			boolean find = false;
			// The helper step runs only if some name in the ABI asset folder contains libdecrypt;
			// if the helper is present but fails to load, the whole method returns 0.
			String[] t_names = appContext.getAssets().list(cpu_abi);
			for (int i = 0; i < t_names.length; i++) {
				if (t_names[i].contains(decrypt)) {
					find = true;
				}
			}
			if (find) {
				String ulibs_dir = "/data/data/"
						+ appContext.getApplicationInfo().packageName
						+ "/.ulibs/";
				File f1 = new File(ulibs_dir);
				if (!f1.exists()) {
					f1.mkdirs();
				}

				byte[] buf = new byte[1024];
				File f3 = new File(ulibs_dir + "decrypt.so");
				// Recreated on every call so the file always holds the current asset.
				if (f3.exists()) {
					f3.delete();
				}
				f3.createNewFile();
				InputStream in1 = appContext.getAssets().open(
						String.format("%s/" + decrypt + ".jar", cpu_abi));
				FileOutputStream out1 = new FileOutputStream(f3);
				int len = 0;
				while ((len = in1.read(buf)) != -1)
					out1.write(buf, 0, len);
				out1.flush();
				in1.close();
				out1.close();
				try {
					System.load("/data/data/"
							+ appContext.getPackageName()
							+ "/.ulibs/decrypt.so");
				} catch (Throwable e) {
					e.printStackTrace();
					return 0;
				}

			} // if
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		// delete classez.jar in files dir
		try {
			String presenterDir0 = appContext.getFilesDir().getAbsolutePath();
			File tmpFile0 = new File(presenterDir0 + "/" + classezFilename);
			if (tmpFile0.exists())
				tmpFile0.delete();
		} catch (Exception e) {
			Utils.log_e("Exception when deleting classez: " + e);
		}

		try {

			String ulibs_dir = "/data/data/"
					+ appContext.getApplicationInfo().packageName + "/.ulibs/";
			File f1 = new File(ulibs_dir);
			if (!f1.exists()) {
				f1.mkdirs();
			}
			String cpu_abi = getCpuAbi();

			byte[] buf = new byte[1024];
			File f2 = new File(ulibs_dir + "libunicomsdk.so");
			InputStream in = null;
			if (!f2.exists()) {
				f2.createNewFile();
			} else {
				f2.delete();
				f2.createNewFile();
			}

			// Must run before the path is read below: an incomplete update folder clears the path,
			// and the asset copy is used instead.
			checkLoadFiles();

			if ((getsdkselect(appContext))) {
				String localLoadPath = getPref(appContext, loadPathKey);

				// The stored path is expected to end with a separator, because the file read is
				// path + abi + "/libunicomsdk.jar"; for example "/x/upd/" on armeabi gives
				// "/x/upd/armeabi/libunicomsdk.jar".
				if (localLoadPath.equals("")) {
					in = appContext.getAssets().open(
							String.format("%s/libunicomsdk.jar", cpu_abi));
				} else {
					in = new FileInputStream(String.format("%s%s/"
							+ libunicomsdkJar, localLoadPath, cpu_abi));
				}
				if (in != null) {
					FileOutputStream out1 = new FileOutputStream(f2);
					int len = 0;
					while ((len = in.read(buf)) != -1)
						out1.write(buf, 0, len);
					out1.flush();
					in.close();
					out1.close();
					// The path in use is recorded as the current one before System.load runs.
					copyLoadPathToCurrent();
					System.load("/data/data/"
							+ appContext.getApplicationInfo().packageName
							+ "/.ulibs/libunicomsdk.so");
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * An update folder is kept only when it holds the x86 and armeabi copies of libunicomsdk.jar
	 * and classez.jar at its root; anything less resets the path and the selection.
	 */
	private void checkLoadFiles() {
		String localLoadPath = getPref(appContext, loadPathKey);
		if (!localLoadPath.equals("")) {
			File f2 = new File(localLoadPath + "x86/" + libunicomsdkJar);
			File f3 = new File(localLoadPath + "armeabi/" + libunicomsdkJar);
			File f4 = new File(localLoadPath + classezFilename);
			if (!f2.exists() || !f3.exists() || !f4.exists()) {
				resetLoadPath();
			}
		}
	}

	/**
	 * Maps Build.CPU_ABI to an asset folder name. Longer names are tested before their prefixes,
	 * so "armeabi-v7a" is not taken as "armeabi" and "x86_64" not as "x86". A null or unknown ABI
	 * becomes "armeabi".
	 */
	private String getCpuAbi() {

		String cpu_abi = Build.CPU_ABI;
		Utils.log_e(String.format("abi(%s)", cpu_abi));
		if (cpu_abi == null) {
			cpu_abi = "wml_unknown";
		}

		if (cpu_abi.indexOf("arm64-v8a") >= 0) {
			cpu_abi = "arm64-v8a";
		} else if (cpu_abi.indexOf("armeabi-v7a") >= 0) {
			cpu_abi = "armeabi-v7a";
		} else if (cpu_abi.indexOf("armeabi") >= 0) {
			cpu_abi = "armeabi";
		} else if (cpu_abi.indexOf("mips64") >= 0) {
			cpu_abi = "mips64";
		} else if (cpu_abi.indexOf("mips") >= 0) {
			cpu_abi = "mips";
		} else if (cpu_abi.indexOf("x86_64") >= 0) {
			cpu_abi = "x86_64";
		} else if (cpu_abi.indexOf("x86") >= 0) {
			cpu_abi = "x86";
		} else {
			log_e(String.format("unknown abi(%s), guess one(armeabi)",
					cpu_abi));
			cpu_abi = "armeabi";
		}
		return cpu_abi;
	}

	/**
	 * Asset and file names shared by the loaders; decrypt is matched as a substring of asset names
	 * in initDotSO.
	 */
	private static final String decrypt = "libdecrypt";
	private static final String libunicomsdkJar = "libunicomsdk.jar";
	private static final String classezFilename = "classez.jar";
	private static final String shellVerKey = "lastshell";
	private static final String classzVerKey = "lastclassz";

	/**
	 * Missing keys read as an empty string, which callers treat as "no update path".
	 */
	private String getPref(Context context, String key) {
		return context.getSharedPreferences(loadInfoPrefs, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	/**
	 * commit writes synchronously, so a getPref later in the same start already sees the value.
	 */
	private void putPref(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				loadInfoPrefs, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Detects a changed shell version or a changed bundled classez.jar and then drops all update
	 * state: the stored path and selection, cached profile files and UpdateManager's files. The
	 * size reported by available() serves as the classez.jar marker; an unreadable asset leaves it
	 * 0, which counts as unchanged when 0 is stored.
	 */
	private void clearUpdateFilesIfChanged(Context context) {
		boolean shell_ver_change = false;
		boolean classz_ver_change = false;
		String lastVersion = context.getSharedPreferences(loadInfoPrefs,
				Context.MODE_PRIVATE).getString(shellVerKey, "");
		if (!lastVersion.equalsIgnoreCase(unipaysdk_apiver)) {
			log_e("Shell Change");
			shell_ver_change = true;
		}

		boolean newUseClassez = true;
		int lastClassz = context.getSharedPreferences(loadInfoPrefs,
				Context.MODE_PRIVATE).getInt(classzVerKey, 0);
		int newClassz = 0;
		if (newUseClassez) {
			try {
				InputStream classzIn = context.getAssets().open(classezFilename);
				newClassz = classzIn.available();
				classzIn.close();
				if (newClassz != lastClassz) {
					classz_ver_change = true;
					log_e("classz.jar Change");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				newClassz = context.getAssets().open("classes.jar")
						.available();
				if (newClassz != lastClassz) {
					classz_ver_change = true;
					log_e("classs.jar Change");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The new markers are saved only after the reset, so each change triggers the reset once.
		if (shell_ver_change || classz_ver_change) {
			log_e("clear update file start");
			resetLoadPathPref(context);
			String profileFile = context.getCacheDir().getAbsolutePath()
					+ File.separator + "profile" + File.separator
					+ "unipay_profile.dat";
			File userProfile = new File(profileFile);
			if (userProfile.exists()) {
				userProfile.delete();
			}
			if (context.getExternalCacheDir() != null) {
				String profileExternalFile = context.getExternalCacheDir()
						.getAbsolutePath() + File.separator + "profile"
						+ File.separator + "unipay_profile.dat";
				File userExternalProfile = new File(profileExternalFile);
				if (userExternalProfile.exists()) {
					userExternalProfile.delete();
				}
			}
			SharedPreferences.Editor editor = context.getSharedPreferences(loadInfoPrefs,
					Context.MODE_PRIVATE).edit();
			editor.putString(shellVerKey, unipaysdk_apiver);
			editor.putInt(classzVerKey, newClassz);
			editor.commit();

			UpdateManager.getInstance().clearUpdateFiles(context);

			log_e("clear update file end");
		}
	}

	/**
	 * Same reset as resetLoadPath but with an explicit context, because it runs before initSDK has
	 * stored appContext.
	 */
	private void resetLoadPathPref(Context context) {
		putPref(context, loadPathKey, "");
		clearSdkSelect(context);
	}

	private void resetLoadPath() {
		putPref(appContext, loadPathKey, "");
		clearSdkSelect(appContext);
	}

	/**
	 * Copies the path used by the latest load to currentLoadPathKey.
	 */
	private void copyLoadPathToCurrent() {
		String localLoadPath = getPref(appContext, loadPathKey);
		putPref(appContext, currentLoadPathKey, localLoadPath);
	}

	/**
	 * Removes the first libcuextend_*.so found in the files folder before new extension files are
	 * copied there.
	 */
	private void deleteLocalSo() {
		String filesExtendName = findFilesExtendName();
		if (filesExtendName != null) {
			String soName = filesExtendName + ".so";
			try {
				File ret = new File(appContext.getFilesDir().getAbsolutePath()
						+ File.separator + soName);
				if (ret.exists()) {
					ret.delete();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns the digit that follows the last 0 before .so in the first matching files-folder
	 * name, e.g. libcuextend_a03.so gives 3; no match or an error gives -1.
	 */
	private int findLocalVersion() {
		try {
			Pattern p_ext = Pattern.compile("libcuextend_.*0(\\d)\\.so");
			String[] t_names = appContext.getFilesDir().list();

			for (String t : t_names) {
				Matcher m = p_ext.matcher(t);
				if (m.matches()) {
					return Integer.parseInt(m.group(1));
				} else {
				}
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// 读取sdk选择
	private boolean getsdkselect(Context context) {
		// Ignores its context and reads the cached field set by readSdkSelect, so it reflects the
		// selection as of the latest initSDK attempt.
		if ("1".equals(sdkSelect)) {
			return true;
		} else {
			return false;
		}
	}

	// 读取sdk选择
	private String getsdkselectf(Context context) {
		return sdkSelect;
	}

	/**
	 * Copies the bundled runtime files from assets into the files folder. Each item is tried first
	 * with the ABI suffix (libcubase.dat.v8a on an arm64 device), then without it, and stored
	 * under its work name, so libcubase.dat becomes libcubase.so. Failures of these items are only
	 * logged. The return value depends on the extension file alone: 0 if it was copied, -1 if none
	 * exists or its copy failed.
	 */
	private int copyLocalFiles() {
		IrFileItem[] items = new IrFileItem[] {
				new IrFileItem("libcubase", ".dat", ".so"),
				new IrFileItem("v.dat", "", ""),
				new IrFileItem("dynamic.dat", "", ""),
				new IrFileItem("custom.dat", "", ""),
				new IrFileItem("classes.jar", "", ""),
				new IrFileItem("jac_store.dat", "", "") };

		String abiSuffixDot = abiSuffixDot();

		String privateDir = appContext.getFilesDir().getAbsolutePath();

		for(IrFileItem item: items){
			String storeName = item.storeName;
			String workName = item.workName;
			String dstpath = privateDir + File.separator + workName;
			
			int rc_1 = -1;
			storeName += abiSuffixDot;
			if(assetExists(storeName)){
				rc_1 = copyAssetTo(storeName, dstpath);
				Utils.log_e(String.format("...........cifi.f s(%s), d(%s), r(%d)", storeName, dstpath, rc_1));
			}
			
			if(rc_1 < 0){
				storeName = item.storeName;
				
				if(assetExists(storeName)){
					rc_1 = copyAssetTo(storeName, dstpath);
					Utils.log_e(String.format("...........cifi.f s(%s), d(%s), r(%d)", storeName, dstpath, rc_1));
				}
			}
			
		} // for

		int ret = 0;
		IrExtendItem irExtendItem = findExtendItem();
		if (irExtendItem.type < 0) {
			ret = -1;
			Utils.log_e(String.format("...........cieffa.fail r(%d)", irExtendItem.type));
		} else {
			String storeName = irExtendItem.filename;
			storeName += abiSuffixDot;
			String workName = irExtendItem.workName;
			String dstpath = privateDir + File.separator + workName;
			int rc4 = -1;
			if(assetExists(storeName)){
				rc4 = copyAssetTo(storeName, dstpath);
				Utils.log_e(String.format("...........cifi.e s(%s), d(%s), r(%d)", storeName, dstpath, rc4));
			}
			
			// The fallback skips the existence check; copyAssetTo returns -1 if the asset is
			// missing.
			if(rc4 < 0){
				storeName = irExtendItem.filename;
				rc4 = copyAssetTo(storeName, dstpath);
				Utils.log_e(String.format("...........cifi.e s(%s), d(%s), r(%d)", storeName, dstpath, rc4));
			}
			ret = (rc4 >= 0) ? 0 : -1;

		}
		return ret;
	}

	/**
	 * Loads the reflected backend's native base library. With a stored update path the files come
	 * from there, and a failure resets the path and returns -1000. Otherwise they are copied from
	 * assets, and a failure returns -2000. Any other exception gives 0.
	 */
	private int loadLocalSdk() {
		try {
			String filesDir0 = appContext.getFilesDir().getAbsolutePath();
			filesDir0 = withSeparator(filesDir0);

			// /检查路径
			String localLoadPath = getPref(appContext, loadPathKey);
			if (!"".equals(localLoadPath)) {
				boolean rc = false;
				if (loadFromPath(localLoadPath) == 1)
					rc = true;
				if (!rc) {
					// reset load path
					resetLoadPath();
					return -1000;
				} // rc
			} else {

				deleteLocalSo();

				int rn = copyLocalFiles();

				if (rn < 0) {
					Utils.log_e("cifa fail: " + rn);
					return -2000;
				}
			}

			copyLoadPathToCurrent();

			String soPath = filesDir0 + "libcubase.so";
			Utils.log_e("soPath: " + soPath);

			// A load failure is only logged; the method still returns 1, and initSDK then reports
			// success.
			try {
				System.load(soPath);
			} catch (Throwable e) {
				Utils.log_e("load_exception: " + e);
			}

			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the application meta-data value for key, null if the key is absent, or an empty
	 * string if the lookup throws, as when there is no meta-data bundle at all.
	 */
	private static Object getMetaValue(Context ctx, String key) {
		Object value = "";
		try {
			value = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA).metaData
					.get(key);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * A Boolean value is used as it is; any other value counts as true when its text contains
	 * "true".
	 */
	private static boolean getMetaBoolean(Context ctx, String key) {
		boolean ret = false;
		try {
			Object o = getMetaValue(ctx, key);
			if (o == null)
				ret = false;
			else if (o instanceof Boolean)
				ret = ((Boolean) o).booleanValue();
			else {
				String v = o.toString();
				ret = v.contains("true");
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Loads libmegjb only when the meta-data flag wostore_billing_chinamobile is true; a load
	 * failure is logged and ignored.
	 */
	private void loadMegjbLibrary(Context context) {
		if (getMetaBoolean(context, "wostore_billing_chinamobile")) {
			try {
				log_e("Load libmegjb.so begin");
				System.loadLibrary("megjb");
				log_e("Load libmegjb.so end");
			} catch (Throwable e) {
				log_e("Load libmegjb.so fail");
			}
		}
	}

	/**
	 * Caches selectsdk from the unicomsdk preferences in sdkSelect, defaulting to "1", and returns
	 * whether it is "1".
	 */
	private boolean readSdkSelect(Context context) {
		// sharedpreferences
		SharedPreferences sp = context.getSharedPreferences("unicomsdk",
				Context.MODE_PRIVATE);
		sdkSelect = sp.getString("selectsdk", "1");
		if ("1".equals(sdkSelect)) {
			return true;
		} else {
			return false;
		}
	}

	// 清除sdk选择
	private void clearSdkSelect(Context context) {
		// sharedpreferences
		context.getSharedPreferences("unicomsdk", Context.MODE_PRIVATE).edit()
				.remove("selectsdk").commit();
	}

	/**
	 * Shows the opening view of the selected backend; the reflected route obtains the instance
	 * through the static method getInstaces.
	 */
	private void showWelcome(Context context) {
		if ((getsdkselect(context))) {
			SubUtils.callWelcome(context);
		} else {
			try {
				{
					Class<?> clazz = Class
							.forName("com.unipay.openview.OpenViewManager");
					Object o = clazz.getMethod("getInstaces").invoke((Object) null);
					clazz.getMethod("showOpenView", Context.class).invoke(o,
							context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void warnTargetSdk(Context context) {
		if (context.getApplicationInfo().targetSdkVersion >= 17) {
			log_e("targetSdkVersion过高！");
		}
	}

	/**
	 * Returns false at the first of the three SMS permissions that is granted, logging its name,
	 * and true when none is granted.
	 */
	private boolean checkSmsPermission(Context context) {
		String[] checkPermissions = { "android.permission.READ_SMS",
				"android.permission.WRITE_SMS",
				"android.permission.RECEIVE_SMS" };

		PackageManager localPackageManager = context.getPackageManager();
		String packageName = context.getPackageName();

		boolean permission_ok = true;
		for (String permission : checkPermissions) {
			int checkPerm = localPackageManager.checkPermission(permission,
					packageName);
			if (checkPerm == PackageManager.PERMISSION_GRANTED) {
				log_e(permission);
				permission_ok = false;
				break;
			}
		}

		if (!permission_ok) {
			return false;
		}
		return true;
	}

	// - 检测 manifest 配置
	private boolean checkSecurityService(Context context) {
		// getServiceInfo throws when the service is not declared, and the catch turns that into
		// false.
		try {
			ComponentName n = new ComponentName(context,
					SecurityServiceFramework.class);
			ServiceInfo info = context
					.getPackageManager()
					.getServiceInfo(n, PackageManager.GET_SERVICES);
			if (info == null) {
				log_e("SecurityServiceFramework not config");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log_e("SecurityServiceFramework not config");
			return false;
		}
		return true;
	}

	/**
	 * Besides being declared, the service must run in its own process whose name contains
	 * unicomuptsrv.
	 */
	private boolean checkUpdateService(Context context) {
		try {
			ComponentName n = new ComponentName(context, UpdateService.class);
			ServiceInfo info = context
					.getPackageManager()
					.getServiceInfo(n, PackageManager.GET_SERVICES);
			if (info == null) {
				log_e("UpdateService not config");
				return false;
			}

			if (info.processName == null
					|| !info.processName.contains("unicomuptsrv")) {
				log_e("Pls set android:process for UpdateService");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			log_e("UpdateService not config");
			return false;
		}
		return true;
	}

	/**
	 * Same declaration check for SecurityActivity.
	 */
	private boolean checkSecurityActivity(Context context) {
		try {
			ComponentName n = new ComponentName(context, SecurityActivity.class);
			ActivityInfo info = context.getPackageManager().getActivityInfo(n,
					PackageManager.GET_ACTIVITIES);
			if (info == null) {
				log_e("SecurityActivity not config");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log_e("SecurityActivity not config");
			return false;
		}
		return true;
	}

	/**
	 * True only when a running process has this pid and a name equal to the package name, ignoring
	 * case, so a process with a suffixed name fails. A null ActivityManager also gives false.
	 */
	private boolean isMainProcess(Context context) {
		String packageName = context.getPackageName();
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean bofoundpid = false;
		if (mActivityManager != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid
						&& appProcess.processName
								.equalsIgnoreCase(packageName)) {
					bofoundpid = true;
					break;
				}
			}
			if (!bofoundpid) {
				log_e("initSDK can't run in other process");
			}
		}
		return bofoundpid;
	}

	/**
	 * Pairs an asset name with the name it is copied to, both built from baseName: ("libcubase",
	 * ".dat", ".so") gives libcubase.dat and libcubase.so.
	 */
	private class IrFileItem {
		public String storeName;
		public String workName;

		public IrFileItem(String baseName, String storeExt, String workExt) {
			storeName = baseName + storeExt;
			workName = baseName + workExt;
		}
	}

	/**
	 * type is the digit parsed from the extension asset name, or -1 when none was found; workName
	 * swaps a .dat ending for .so and stays empty otherwise.
	 */
	private class IrExtendItem {
		public String filename;
		public int type;
		public String workName;

		public IrExtendItem(String filename, int t) {
			this.filename = filename;
			this.type = t;

			workName = "";

			if (t >= 0) {
				if (filename.endsWith(".dat")) {
					try {
						workName = filename.substring(0,
								filename.length() - 4)
								+ ".so";

						log_e(String.format("wn(%s)", workName));
					} catch (Exception e) {
					}
				} else {
				}
			} else {
			}
		}
	}

	/**
	 * Takes the first root asset matching libcuextend_.*0(\d).dat, e.g. libcuextend_a02.dat gives
	 * type 2. With no match, or on error, it returns an item of type -1 with empty names.
	 */
	private IrExtendItem findExtendItem() {
		IrExtendItem ret = null;
		try {
			Pattern p1 = Pattern.compile("libcuextend_.*0(\\d)\\.dat");
			String[] t_names = appContext.getAssets().list("");
			for (String t : t_names) {
				Matcher matcher = p1.matcher(t);
				if (matcher.matches()) {
					Utils.log_e("it.hit: " + t);
					int i = Integer.parseInt(matcher.group(1));
					ret = new IrExtendItem(t, i);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ret == null) {
			ret = new IrExtendItem("", -1);
		}
		return ret;
	}

	/**
	 * Returns the name, without .dat, of the first root asset that starts with libcuextend_, or
	 * null.
	 */
	private String findExtendName() {
		String r = null;
		try {
			final Pattern p_ext = Pattern.compile("(libcuextend_.*)\\.dat");
			String[] t_names = appContext.getAssets().list("");

			for (String t : t_names) {
				Matcher m = p_ext.matcher(t);
				if (m.matches()) {
					r = m.group(1);
					break;
				} else {
				}
			}
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Same search in the files folder for a .so file, returning its name without the extension or
	 * null.
	 */
	private String findFilesExtendName() {
		String r = null;
		try {
			final Pattern p_ext = Pattern.compile("(libcuextend_.*)\\.so");
			String[] t_names = appContext.getFilesDir().list();

			for (String t : t_names) {
				Matcher m = p_ext.matcher(t);
				if (m.matches()) {
					r = m.group(1);
					break;
				} else {
				}
			}
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Opening and closing the asset is the existence test; any failure counts as absent.
	 */
	private boolean assetExists(String filename) {
		boolean r = false;
		try {
			android.content.res.AssetManager am = appContext.getAssets();
			InputStream o = am.open(filename);
			o.close();
			r = true;
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Returns 1 on success and -1 on any failure. The old target is deleted before the asset is
	 * opened, so a missing asset leaves no file behind.
	 */
	private int copyAssetTo(String assetName, String dstpath) {
		int r = 0;
		try {
			File t = new File(dstpath);
			if (t.exists())
				t.delete();
			InputStream is = appContext.getAssets().open(assetName);
			t.createNewFile();
			FileOutputStream out1 = new FileOutputStream(t);
			int len = 0;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) > 0)
				out1.write(buf, 0, len);
			out1.close();
			is.close();
			r = 1;
		} catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}

		return r;
	}

	/**
	 * Installs an update folder and returns 1 on success; the folder must first pass
	 * checkExternalIr. If the bundled extension has type 2, assets are copied as usual and only
	 * classes.jar is taken from the folder; otherwise every file in it is copied by
	 * copyExtendFiles. srcpath must end with a separator for the classes.jar path to resolve.
	 */
	private int loadFromPath(String srcpath) {

		int r = -1;

		int cierr = checkExternalIr(srcpath);

		if (cierr != 1) {

		} else {

			int localVersion = findExtendItem().type;

			Utils.log_e(String.format("localType: %d", localVersion));

			String filesDir = appContext.getFilesDir().getAbsolutePath();

			if (localVersion == 2) {
				// del old exists
				deleteLocalSo();
				copyLocalFiles();
				r = copyFile(srcpath + "classes.jar", filesDir + File.separator
						+ "classes.jar");

			} else {
				deleteLocalSo();
				r = copyExtendFiles(srcpath, filesDir);
			}
		}

		return r;
	}

	/**
	 * Returns 1 only when path is a directory holding a file that matches the versioned
	 * libcuextend_ pattern plus all four of classes.jar, custom.dat, dynamic.dat and
	 * libcubase.dat, and -1 otherwise.
	 */
	private int checkExternalIr(String path) {
		int r = -1;

		try {
			Utils.log_i("[checkExternalIr] path: " + path);
			String[] exts = { "classes.jar", "custom.dat", "dynamic.dat", "libcubase.dat", };
			String extendVersion = "";

			File dir = new File(path);
			if (!dir.isDirectory()) {
			} else {
				String[] files = dir.list();
				if (files == null) {
				} else {
					boolean ok = true;

					Pattern p = Pattern.compile("libcuextend_.*0(\\d)\\.dat");

					HashSet<String> in_dir_has = new HashSet<String>();
					for (String cur : files) {
						String format = String.format(".........processing %s", cur);
						Log.d(Utils.logTag, format);

						Matcher matcher = p.matcher(cur);
						if (matcher.matches()) {
							// When several names match, the last one listed wins; below, only
							// whether a match was found is used.
							String m1 = matcher.group(1);
							extendVersion = m1;
						} else {
						}

						in_dir_has.add(cur);
					}

					if ("".equals(extendVersion)) {
						Utils.log_e(String.format(".........MISSING libcuextend"));
						ok = false; // /
					} else {
						for (String one : exts) {
							if (!in_dir_has.contains(one)) {
								Utils.log_e(String.format(".........MISSING %s", one));
								ok = false;
								break;
							}
						} // - for

					} // - else

					if (ok) {
						r = 1; //
					}
				}
			} // - else
		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * Returns 1 on success, 0 if the source does not exist, -2 if it is not a regular file and -1
	 * on an I/O error; callers compare with 1.
	 */
	private int copyFile(String from, String to) {
		int r = 0;
		try {
			File f = new File(from);
			File t = null;
			if (f.exists()) {
				if (f.isFile()) {
					t = new File(to);
					if (t.exists())
						t.delete();
					t.createNewFile();

					FileInputStream in = new FileInputStream(f);
					FileOutputStream out1 = new FileOutputStream(t);

					int len = 0;
					byte[] buf = new byte[1024];
					while ((len = in.read(buf)) > 0)
						out1.write(buf, 0, len);
					in.close();
					out1.close();
					r = 1;
				} else {
					r = -2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}

		return r;
	}

	/**
	 * Null or empty gives an empty string; otherwise it ensures one trailing separator, e.g.
	 * /data/files becomes /data/files/.
	 */
	private String withSeparator(String filesDir0) {
		String filesDir = "";
		if (filesDir0 == null || "".equals(filesDir0)) {
		} else {
			filesDir = filesDir0;
			if (filesDir.endsWith(File.separator)) {
			} else {
				filesDir += File.separator;
			}
		}
		return filesDir;
	}

	/**
	 * Copies each regular file of the folder, renaming libcuextend_*.dat to .so and libcubase.dat
	 * to libcubase.so and keeping other names. The first failing copy stops the loop and its code
	 * is returned. An unreadable folder returns -1, and a folder without files returns 1.
	 */
	private int copyExtendFiles(String from, String to) {
		int r = -1;
		try {
			File fd = new File(from);
			String[] list = fd.list();
			if (list == null) {
			} else {
				final Pattern p_ext = Pattern.compile("(libcuextend_.*)\\.dat");

				from = withSeparator(from);
				to = withSeparator(to);

				for (String name : list) {
					String sf = from + name;
					String df = null;
					File file = new File(sf);

					if (file.isFile()) {
						Utils.log_e("copying src" + "(" + name + ")(" + sf + ")");
						Matcher matcher = p_ext.matcher(name);
						if (matcher.matches()) {
							Utils.log_e(String.format("HIT!"));
							String m1 = matcher.group(1);

							df = to + m1 + ".so";
						} else {
							if ("libcubase.dat".equals(name)) {
								df = to + "libcubase.so";
							} else {
								df = to + name;
							}
						}

						Utils.log_e("copying dst" + "(" + df + ")");
						r = copyFile(sf, df);
						if (r != 1) {
							return r;
						}

					} // - if

				} // - for

				r = 1;

			} // - else

		} catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}

		return r;

	}

	/**
	 * Asset name suffix for the device ABI: v8a for arm64, x86 for any x86 ABI including x86_64
	 * because that test comes last, and empty otherwise.
	 */
	private static String getAbiSuffix() {

		String cpu_abi = Build.CPU_ABI;
		String mSuffix = "";

		if (cpu_abi.contains("arm64")) {
			mSuffix = "v8a";
		}
		if (cpu_abi.contains("x86")) {
			mSuffix = "x86";
		}
		return mSuffix;
	}

	private static boolean isNotEmpty(String s) {
		if (s == null || "".equals(s))
			return false;
		else
			return true;
	}

	/**
	 * Prefixes a dot when a suffix exists, giving for example .v8a, and returns an empty string
	 * otherwise.
	 */
	private static String abiSuffixDot() {
		String abiSuffix = getAbiSuffix();
		return !isNotEmpty(abiSuffix) ? "" : "." + abiSuffix;
	}

	private static String abiSuffixRegex() {
		String abiSuffix = getAbiSuffix();
		return !isNotEmpty(abiSuffix) ? "" : "\\." + abiSuffix;
	}

}
