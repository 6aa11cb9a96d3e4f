/*
 * Bridges the native game to Android services: payments, analytics, score ranking, cloud save,
 * redeem codes and a group-join link, all through static methods that the game calls. Work that
 * touches the network runs on new threads, and results come back as messages to the shared static
 * mHandler, which shows toasts or hands the result to a native callback through
 * mGLView.queueEvent. State lives in static fields that calls share, such as sPayID, iPayIndex,
 * strValue and scoreList, so a result is read from the field at the moment the handler or thread
 * gets to it. onCreate must run first, because it fills scoreList, creates modifiersCheck and sets
 * ENABLE_DAE.
 */
package com.velsavio.nativeJNI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.easymobi.blackname.BlackName;
import cn.easymobi.checkversion.util.utils;

import com.dorrevik.Dorrevik;
import com.dorrevik.OnPayResultListener;
import com.dorrevik.data.to.PayTo;
import com.easymobi.shareutil.ShareLayout;
import com.velsavio.framework.MaterialDialog;
import com.umeng.analytics.game.UMGameAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppActivity extends cocojava {


    static final String TAG = "InAppActivity";

    private boolean mInventorySynced;
    private boolean mHelperReady;

     private MaterialDialog mProgressDialog;

    private static int[] sEasyProID = { 260001, 260002, 260003, 260004,
            260005, 260006, 260007};
    private static String sPayID;
    /**
     * sPayIDS, sPayNAME, sPayPRICE, ssPayPRICE, sPayDorrevik and sPayDiamond are parallel arrays
     * of ten entries, and the index of a product id in sPayIDS selects its row in the others. For
     * example, "IAP_DIAMOND_132" sits at index 2, so it pays with "DORREVIK_PAY_CODE_03", reports
     * a price of 1200 and grants 132 diamonds.
     */
    private static String[] sPayIDS = { "IAP_REFLASH_BAG",
            "IAP_DIAMOND_60", "IAP_DIAMOND_132", "IAP_DIAMOND_320",
            "IAP_DIAMOND_25","IAP_DIAMOND_225","IAP_REFLASH_WY", "IAP_DIAMOND_816",
            "IAP_DIAMOND_1664", "IAP_DIAMOND_2970"};
    private static String[] sPayNAME = { "10钻石" , "60钻石",
            "132钻石", "320钻石", "25钻石","225钻石","超级瘟疫礼包", "816钻石",
            "1664钻石", "2970钻石"};

    /**
     * Each entry is 100 times the matching string in ssPayPRICE: index 0 holds 10 against "0.1",
     * and index 1 holds 600 against "6".
     */
    private static int[] sPayPRICE = { 10, 600, 1200, 2800, 300,2000, 2900, 6800,
            12800, 19800 };

    private static String[] ssPayPRICE = { "0.1", "6", "12", "28", "3","20","29", "68",
            "128", "198" };

    private static String[] sPayDorrevik = { "DORREVIK_PAY_CODE_01", "DORREVIK_PAY_CODE_02",
            "DORREVIK_PAY_CODE_03","DORREVIK_PAY_CODE_04","DORREVIK_PAY_CODE_05","DORREVIK_PAY_CODE_06", "DORREVIK_PAY_CODE_07",
            "DORREVIK_PAY_CODE_08", "DORREVIK_PAY_CODE_09", "DORREVIK_PAY_CODE_10" };

    /**
     * Index 6 ("IAP_REFLASH_WY") holds 0, so UMBuy reports that purchase with a diamond amount of
     * 0.
     */
    private static int[] sPayDiamond = { 10, 60, 132, 320, 25,225, 0, 816, 1664,2970 };


    private static String[] sPayID_SMS = { "TOOL5", "TOOL6","TOOL7","TOOL8","TOOL9","TOOL10", "TOOL11"};

    private static String[] sPayID_JD = { "001", "002","003","004","005","006", "008"};

    private static String[] sPayID_UNCOM = {  "005","006", "007", "008", "009", "010", "011"};

    /**
     * This field is private and is never assigned in this class, so UMBuy always passes 0 to
     * UMGameAgent.pay.
     */
    private static int iYunyingshang;
    /**
     * Names of the SharedPreferences files whose contents sendCloudInfo uploads and getCloudInfo
     * writes back, each under its own name as a key in the cloud JSON.
     */
    private static String[] SharedPreferencesName={"ADS_DISABLED","NewsfeedPrefsC2DM","INAPP_PURCHASED_TEMP_SIGNATURE","INAPP_PURCHASED_TEMP","INAPP_PURCHASED_OWNEDv3","INAPP_SKU_INFOv3","INAPP_PURCHASED_OWNED_EXTRAv3","GAME_INFO","prefer_file_score","NewsfeedPrefsSendClicked","NewsfeedPrefsSendSeen","NewsfeedPrefsSeen","NewsfeedPrefsNotified"};

	/**
	 * Row of sPayID within sPayIDS, found by handler case 0 just before dodanglepay reads it; -1
	 * means no match was found.
	 */
	private static int iPayIndex = -1;

    private static String orderId;

    private static Double unitPrice;

	/**
	 * Written by the worker thread of case 101 and read later by case 102 on the handler, so it
	 * holds the value from the most recent successful request.
	 */
	private static String strValue = null;

	/**
	 * The last code passed to doCMDuihuan; the worker thread reads this field when it builds the
	 * request form.
	 */
	private static String sDuiHuanma;

	/**
	 * Scores waiting to be uploaded, stored on disk through saveScores. The field stays null until
	 * onCreate creates it, and until then insertScore and deleteScore do nothing.
	 */
	private static ArrayList<ScoreItem> scoreList;

    /**
     * Created in onCreate, checked on every onResume and marked through setBlackName when handler
     * case 77777 runs.
     */
    static ModifiersCheck modifiersCheck;
    /**
     * Stays 0 until onCreate has finished loading and re-sending the stored scores, then becomes
     * 1; getEnableDae exposes it.
     */
    private static int ENABLE_DAE = 0;

    /**
     * Central dispatcher for every result. Worker threads and static entry points post here by
     * message code instead of touching the UI or native code directly. The no-argument Handler
     * constructor binds it to the looper of the thread that first initialises this class.
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Payment start, posted by doCMPay after it stores sPayID. Without a network only a
            // toast is shown and no payment begins.
            case 0:
                if (!isNetworkConnected(mContext)) {
                    androidToast("请检查网络");
                } else {
                    // Reset before the lookup, so a product id that is not in the table leaves -1
                    // rather than an index from an earlier purchase.
                    iPayIndex = -1;

                    // Linear search with compareTo equal to 0, which is exact string equality; for
                    // example, "IAP_DIAMOND_25" stops at i = 4.
                    for (int i = 0; i < sPayIDS.length; i++) {
                        if (sPayID.compareTo(sPayIDS[i]) == 0) {
                            iPayIndex = i;
                            break;
                        }
                    }



                    // Starts the SDK payment using the iPayIndex just found; the result comes back
                    // through the listener set up in dodanglepay.
                    dodanglepay();

                    if (iPayIndex == -1) {
                    }
                }
                break;
            case 1:
                ((InAppActivity) mContext).inAppResponce(1, sPayID);
                break;
            // Generic toast: androidToast puts the text in the bundle under "toast", so any thread
            // can trigger a toast by posting here.
            case 2:
                Bundle data = msg.getData();
                String toast = data.getString("toast");
                Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                break;
                // Codes 4 and 5 are posted by the payment listener and by deliverPurchase to
                // report failure and success.
                case 4:
                    Toast.makeText(mContext, "购买失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(mContext, "购买成功", Toast.LENGTH_SHORT).show();
                    break;
            // Redeem-code reward: msg.obj carries the "num" string of one diamond reward, and it
            // is passed to handleDuihuan on mGLView's queue.
            case 100:
                final String num = (String) msg.obj;
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        handleDuihuan(num);
                    }
                });
                break;

            // Fetches a group-join link on a new thread. The outcome comes back as code 102 (link
            // found), 103 (non-OK HTTP status) or 104 (any exception), so the toasts and the
            // intent run on the handler.
            case 101:
                new Thread(new Runnable() {

                    public void run() {
                        URL url;
                        HttpURLConnection urlConn = null;
                        try {
                            // The query carries the device id, app key, version and channel, the
                            // same four identifiers sent by every request in this class.
                            String sUrl = "http://api.example/usersignin/tool/getQQGroupInfo?did="
                                    + getDeviceID(mContext)
                                    + "&appkey="
                                    + getAppKey(mContext)
                                    + "&ver="
                                    + getAppVersion(mContext)
                                    + "&ch="
                                    + getChannel();

                            url = new URL(sUrl);
                            urlConn = (HttpURLConnection) url.openConnection();
                            // Only the connect timeout is set, at 5000 ms; the read uses the
                            // connection's default timeout.
                            urlConn.setConnectTimeout(5000);
                            urlConn.connect();
                            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                String result = readStream(urlConn
                                        .getInputStream());
                                // A body without a "data" object makes getJSONObject throw, which
                                // lands in the catch and posts 104.
                                JSONObject jsonObj = new JSONObject(result);
                                JSONObject jsonData = jsonObj
                                        .getJSONObject("data");
                                if (jsonData != null) {
                                    String state = jsonData.getString("state");
                                    // Only state 1 leads to the join step. Any other state ends
                                    // the thread without a message, so the user sees no toast.
                                    int iState = Integer.valueOf(state);
                                    if (iState == 1) {
                                        strValue = jsonData
                                                .getString("strValue");
                                        if (strValue != null) {
                                            mHandler.sendEmptyMessage(102);
                                        }
                                    }
                                }
                            } else {
                                // A non-OK status still reaches the disconnect below, so the
                                // connection is closed on both branches.
                                mHandler.sendEmptyMessage(103);
                            }
                            urlConn.disconnect();
                        } catch (Exception e) {
                            // Any failure is reported the same way, including a body that is not
                            // JSON or a "state" that is not a number; urlConn is null only when
                            // the URL or openConnection failed first.
                            if (urlConn != null) urlConn.disconnect();
                            mHandler.sendEmptyMessage(104);
                        }

                    }
                }).start();
                break;

            // Reads strValue as set by the worker thread of case 101, which posts this code only
            // after that field is written.
            case 102:
                ((InAppActivity) mContext).joinQQGroup(strValue);
                break;
            case 103:
                Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                break;
            case 104:
                Toast.makeText(mContext, "此功能未开启", Toast.LENGTH_SHORT).show();
                break;
            // Score list result from sendScores: either the formatted list or the literal "error",
            // passed to the native showScores on mGLView's queue.
            case 2001:
                final Bundle scoreData = msg.getData();
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        showScores(scoreData.getString("scores"));
                    }
                });

                break;
            // Packs the product id and the diamond total into one "payId|iDiamond" string; for
            // example, "IAP_DIAMOND_60" and "160" become "IAP_DIAMOND_60|160" for
            // handleServiceDiamond.
            case 32134: {
                Bundle dataService = msg.getData();
                StringBuffer sb = new StringBuffer();
                sb.append(dataService.getString("payId"));
                sb.append("|");
                sb.append(dataService.getString("iDiamond"));
                final String sId = sb.toString();

                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        handleServiceDiamond(sId);
                    }
                });

            }
            break;
            // Cloud data from getCloudInfo, already flattened into "key,value,Type|" records, is
            // handed to handleGetCloudInfo.
            case 32135: {
                final String sInfo = msg.getData().getString("sbInfo");
                Log.e("alex", "sInfo==" +sInfo);
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        handleGetCloudInfo(sInfo);
                    }
                });


            }
           break;

            // Posted by the ModifiersCheck callback. The check object is marked, setHMD gets "1",
            // and a toast is shown.
            case 77777: {
                modifiersCheck.setBlackName();
                setHMD("1");
                Toast.makeText(mContext, "环境异常", Toast.LENGTH_SHORT).show();
            }
            }
        }
    };

    /**
     * Sets up the third-party checks, analytics and sharing, then loads and re-sends any scores
     * that were saved but never confirmed by the server.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("alex","InAppActivity--1");




        mHelperReady = false;
        mInventorySynced = false;


        // UMGameAgent is set up only when the BlackName check reports 0, so with any other code
        // the later UMGameAgent calls run without that init.
        final BlackName blackName = new BlackName(this, new BlackName.onCheckLisener() {

            @Override
            public void onChecked(int iretcode) {
                if (iretcode == 0) {


                    UMGameAgent.setDebugMode(true);
                    UMGameAgent.init(mContext);

                }
            }
        });
        // The check starts here; the listener above decides when analytics gets initialised.
        blackName.Check();
        Log.e("alex","InAppActivity--2");

        ShareLayout.init(mContext);

        // The callback only posts 77777, so the blacklist handling always runs on mHandler
        // whatever thread ModifiersCheck calls back on.
        modifiersCheck = new ModifiersCheck(mContext, new ModifiersCheck.CheckCallback() {
            @Override
            public void onChecked() {
               mHandler.sendEmptyMessage(77777);
            }
        });




        // Restores the pending uploads saved by saveScores as one ";"-joined string; an empty
        // string means nothing is pending.
        scoreList = new ArrayList<ScoreItem>();
        String sScores = ScorePreferUtil.getScore(mContext);
        // Without this check, splitting "" would give one empty element and build a ScoreItem from
        // an empty string.
        if(!"".equals(sScores)){
            String[] arrScores = sScores.split(";");
            for(int i = 0; i < arrScores.length; i++){
                scoreList.add(new ScoreItem(arrScores[i]));
            }
        }
        // Each stored score gets its own upload thread; a score is removed from the list and from
        // storage only when the server answers with error 0 or 1106.
        for(int i = 0; i < scoreList.size(); i++){
            ScoreItem item = scoreList.get(i);
            InAppActivity.upScoreToNet(item.getsType(), item.getsName(), item.getiScore());
        }
        // Set last, so getEnableDae returns 1 only after the pending scores have been queued for
        // upload.
        ENABLE_DAE = 1;

    }

    /**
     * Runs the modifier check again each time the activity comes back to the foreground, not only
     * at start-up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
        modifiersCheck.checkModifiers();
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    /**
     * Thin static wrappers so native code can report level start, failure and success to
     * UMGameAgent by level name.
     */
    public static void UMLevelStart(String sName) {
        UMGameAgent.startLevel(sName);
    }

    public static void UMLevelFaild(String sName) {
        UMGameAgent.failLevel(sName);
    }

    public static void UMLevelSuccess(String sName) {
        UMGameAgent.finishLevel(sName);
    }

    /**
     * Reports a finished purchase to analytics, looking up its diamond amount and price by the
     * product id's index in sPayIDS.
     */
    public static void UMBuy(String sName) {
        int iBuyIndex = -1;
        for (int i = 0; i < sPayIDS.length; i++) {
            if (sName.compareTo(sPayIDS[i]) == 0) {
                iBuyIndex = i;
                break;
            }
        }
        // An id not in sPayIDS is ignored, so neither buy nor pay is reported for it.
        if (iBuyIndex != -1) {
            UMGameAgent.buy(sName, 1, sPayDiamond[iBuyIndex]);
            // Uses the price from sPayPRICE, for example 1200 for "IAP_DIAMOND_132", together with
            // its 132 diamonds.
            UMGameAgent.pay(sPayPRICE[iBuyIndex], sPayDiamond[iBuyIndex], iYunyingshang);

        }


    }

    public static void UMUse(String sName, int price) {

        UMGameAgent.use(sName,1,price);
    }

    /**
     * Uses mContext, so it depends on the activity context already being available.
     */
    public static void UMEvent(String sID) {

        UMGameAgent.onEvent(mContext, sID);
    }

    /**
     * The share helpers return false when the target app cannot be used, and a toast is shown
     * instead.
     */
    public static void shareToWeixin() {
        if(!ShareLayout.shareToWeixin(mContext)){
            androidToast("请安装该应用");
        }

    }

    public static void shareToWeibo() {
        if(!ShareLayout.shareToWeibo(mContext)){
            androidToast("请安装该应用");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows or hides a blocking progress dialog. The worker threads call it, so the dialog work is
     * moved onto the UI thread with runOnUiThread.
     */
    void setWaitScreen(final boolean set) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (set) {
                    // A new dialog is created on each call with true, and it cannot be dismissed
                    // by touching outside it.
                    mProgressDialog = new MaterialDialog((Activity) mContext);
                    if (mProgressDialog != null) {
                        mProgressDialog
                                .setTitle("正在连接")
                                .setMessage("请等待...")
                                .setCanceledOnTouchOutside(false)
                                .show();
                    }
                } else {
                    // Dismisses whichever dialog mProgressDialog holds at that moment; a call with
                    // false before any call with true does nothing.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Native callbacks into the game; the Java side calls them only from Runnables passed to
     * mGLView.queueEvent.
     */
    public static native void handlePay(String productId);
    public static native void showScores(String datascore);

    /**
     * Entry point from native code; all of the work happens in handler case 101.
     */
    public static void doJAQQ() {
		mHandler.sendEmptyMessage(101);
	}

	/**
	 * The product id is stored before posting, because handler case 0 reads sPayID when it runs,
	 * not the argument.
	 */
	public static void doCMPay(String payid) {
		sPayID = payid;
		mHandler.sendEmptyMessage(0);
	}

    /**
     * Sends one score to the ranking service on a new thread and removes it from the pending list
     * once the server accepts it. Without a network the call does nothing, and the score stays
     * pending until the next onCreate sends it again.
     */
    public static void upScoreToNet(final String type, final String name , final int score){
        if (isNetworkConnected(mContext)) {
            new Thread(new Runnable() {
                public void run() {
                    String url = "http://api.example/ranking/multiitem/set";

                    // Request signature: MD5 over version, app secret, timestamp seed and sign method
                    Calendar now = Calendar.getInstance();
                    // Signed request: the MD5 of "1.0", the app secret, the millisecond timestamp
                    // and "SNSH" joined together, with the parts also sent as X-Em-* headers so
                    // the server can check the signature.
                    long ltime = now.getTimeInMillis();
                    String sSecret = utils.getAPPSecretString(mContext);
                    String szhengshu = String.format("%s", sSecret);
                    String sVersion = String.format("%s", "1.0");
                    String sMethod = String.format("%s", "SNSH");
                    String seed = String.format(""+ltime);
                    // For a timestamp of 12345 the string being hashed is "1.0" + secret + "12345"
                    // + "SNSH", and the same 12345 goes out as X-Em-Seed.
                    String qianming = String.format ("%s%s%s%s", "1.0", sSecret, String.format(""+ltime), "SNSH");
                    String sSignature = String.format("%s",utils.getMD5(qianming));
                    HttpPost httpPost = new HttpPost(url);

                    httpPost.addHeader("X-Em-Apk-Certifiction",szhengshu);
                    httpPost.addHeader("X-Em-Api-Version",sVersion);
                    httpPost.addHeader("X-Em-Sign-Method",sMethod);
                    httpPost.addHeader("X-Em-Seed",seed);
                    httpPost.addHeader("X-Em-Signature",sSignature);


                    // Form body: the four device and app identifiers, then the ranking name
                    // (rname), item name (iname) and score.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("did", getDeviceID(mContext)));
                    params.add(new BasicNameValuePair("appkey", getAppKey(mContext)));
                    params.add(new BasicNameValuePair("ver", ""+getAppVersion(mContext)));
                    params.add(new BasicNameValuePair("ch", getChannel()));

                    params.add(new BasicNameValuePair("rname", type));
                    params.add(new BasicNameValuePair("iname", name));
                    params.add(new BasicNameValuePair("score", ""+score));

                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        HttpClient client = new DefaultHttpClient();
                        // Both connection and socket timeouts are 30 s, longer than the 6 s or 3 s
                        // used by the other requests.
                        client.getParams().setParameter("http.connection.timeout", 30000);
                        client.getParams().setParameter("http.socket.timeout", 30000);
                        HttpResponse httpResponse = client.execute(httpPost);
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            try {
                                JSONObject jsonResult = new JSONObject(result);

                                int iRet = jsonResult.getInt("error");
                                // Error 0 and error 1106 both count as done and clear the local
                                // copy; any other code keeps it for a retry, as do a non-OK status
                                // and any exception.
                                if(iRet == 0 || iRet == 1106){
                                    deleteScore(type, name, score);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Saves the score locally first, so it survives a failed or skipped upload, and then tries to
     * send it.
     */
    public static void upScore(String type, String name, int score){
        ScoreItem item = new ScoreItem(type, name, score);
        insertScore(item);

        upScoreToNet(type,name,score);
    }

    /**
     * Synchronized with deleteScore and saveScores, because upload threads may remove items while
     * new ones are added.
     */
    public static synchronized void insertScore(ScoreItem item){
        if(scoreList != null){
            scoreList.add(item);
            saveScores();
        }
    }

    /**
     * Finds the first item whose type, name and score all match and rewrites storage; when nothing
     * matches, storage is still rewritten with the unchanged list.
     */
    public static synchronized void deleteScore(String type, String name, int score){
        if(scoreList != null){
            ScoreItem item = null;
            for(int i = 0; i < scoreList.size(); i++){
                item = scoreList.get(i);
                if(item != null){
                    if(item.getsType().equals(type) && item.getsName().equals(name) && item.getiScore() == score){
                        // Only one matching item is removed per call, so two identical pending
                        // scores need two successful uploads to clear both.
                        scoreList.remove(item);
                        break;
                    }
                }
            }
            saveScores();
        }
    }

    /**
     * Clears every pending score and stores the empty string, which onCreate reads as nothing
     * pending.
     */
    public void deleteOrders(){
        if(scoreList != null){
            scoreList.clear();
            saveScores();
        }
    }
    /**
     * Joins each ScoreItem's toString with ";" and stores the result. This is the format that
     * onCreate splits on ";" and rebuilds with the String constructor of ScoreItem.
     */
    private static synchronized void saveScores(){
        StringBuffer sb = new StringBuffer();
        ScoreItem item = null;
        if(scoreList != null){
            for(int i = 0; i < scoreList.size(); i++){
                item = scoreList.get(i);
                if(item != null){
                    sb.append(item.toString());
                    // No separator is added after the last index, so items a, b and c become
                    // "a;b;c", and an empty list gives "".
                    if((i + 1) != scoreList.size()){
                        sb.append(";");
                    }
                }
            }
        }
        ScorePreferUtil.saveScore(mContext, sb.toString());
    }

    /**
     * Fetches the top 50 entries of one ranking on a new thread and always answers through
     * sendScores, with a formatted list on success or "error" on any failure, including no
     * network.
     */
    public static void getScores(final String type){
        Log.e("sam", "getScores");
        if (isNetworkConnected(mContext)) {
            new Thread(new Runnable() {
                public void run() {


                    // rname is appended to the query without URL encoding, so the ranking name is
                    // sent exactly as given.
                    String url = "http://api.example/ranking/multiitem/list?did=" + getDeviceID(mContext)
                            + "&appkey=" + getAppKey(mContext) + "&ver=" + getAppVersion(mContext) + "&ch=" + getChannel()
                            + "&rname=" + type + "&count=50";
                    HttpGet httpGet = new HttpGet(url);

                    try {
                        HttpClient client = new DefaultHttpClient();


                        client.getParams().setParameter("http.connection.timeout", 6000);
                        client.getParams().setParameter("http.socket.timeout", 6000);
                        HttpResponse httpResponse = client.execute(httpGet);

                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            StringBuffer sb = new StringBuffer();
                            JSONObject jsonResult = new JSONObject(result);
                            int iRet = jsonResult.getInt("error");
                            if(iRet == 0){
                                // Result format is "type:" followed by "name,score" pairs joined
                                // with ";"; for type "T" and items (A,5) and (B,3) it builds
                                // "T:A,5;B,3".
                                sb.append(type + ":");
                                JSONObject datajson = jsonResult.getJSONObject("data");
                                if(datajson != null){
                                    JSONArray arrItems = datajson.getJSONArray("items");
                                    for(int i = 0; i < arrItems.length(); i++){
                                        JSONObject item = (JSONObject) arrItems.get(i);
                                        if(item != null){
                                            String name = item.getString("name");
                                            int score = item.getInt("score");
                                            sb.append(name);
                                            sb.append(",");
                                            sb.append(score);
                                        }
                                        // The separator depends only on the index, so it is
                                        // written even when an item is null and nothing was added
                                        // before it.
                                        if((i + 1) != arrItems.length()){
                                            sb.append(";");
                                        }
                                    }
                                    // An empty item list is reported as "error" rather than as the
                                    // bare "T:" prefix.
                                    if(arrItems.length() > 0){
                                        sendScores(sb.toString());
                                    }else{
                                        sendScores("error");
                                    }

                                }else{
                                    sendScores("error");
                                }



                            }else{
                                sendScores("error");
                            }



                        } else {
                            // A non-OK status also shows a "request failed" toast, which the other
                            // failure paths here do not.
                            sendScores("error");

                            androidToast("请求失败");
                        }
                    } catch (Exception e) {
                        // Catches JSON errors as well as network errors, so a malformed body also
                        // ends as "error".
                        sendScores("error");
                        e.printStackTrace();

                    }
                }
            }).start();
        }else{
            sendScores("error");
            androidToast("请检查网络");
        }
    }
    /**
     * Wraps the string in the "scores" key for handler case 2001, which runs the native showScores
     * on mGLView's queue.
     */
    private static void sendScores(String datascore){
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("scores", datascore);
        msg.setData(data);
        msg.what = 2001;
        mHandler.sendMessage(msg);
    }


    /**
     * Downloads the cloud save and restores it: base64 file blobs are written to the local paths
     * named in jsonPaths, SharedPreferences files are overwritten, and the remaining key/value
     * data goes to native code through handler case 32135.
     */
    private static void getCloudInfo(String jsonPaths){
        String aphALL = "";
        String sphALL = "";
        String HiscoreALL = "";
        String global_settingsALL = "";
        String speedrun_virusALL = "";

        try {
            // Keys are read in this order and the first missing one throws, so every path after it
            // stays "" and its file is not restored.
            JSONObject jsonAll = new JSONObject(jsonPaths);

            aphALL = jsonAll.getString("achPath");
            sphALL = jsonAll.getString("proPath");
            HiscoreALL = jsonAll.getString("filePathHiscore");
            global_settingsALL = jsonAll.getString("filePathglobal_settings");
            speedrun_virusALL = jsonAll.getString("filePathspeedrun_virus");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into final locals so the Runnable below can capture them.
        final String  sAchph = aphALL;
        final String sSchph = sphALL;
        final String sHiscoreph = HiscoreALL;
        final String sglobal_settingsph = global_settingsALL;
        final String sspeedrun_virusph = speedrun_virusALL;

        Log.e("alex","getCloudInfo请求=="+jsonPaths);
        // The wait screen goes up before the thread starts, and each branch inside the thread
        // takes it down again.
        if (isNetworkConnected(mContext)) {



            ((InAppActivity) mContext).setWaitScreen(true);


            new Thread(new Runnable() {
                public void run() {


                    // A plain GET carrying only the device and app identifiers, so the server
                    // picks the save by those identifiers.
                    String url = "http://api.example/usersignin/tool/getUserData?did=" + getDeviceID(mContext)
                            + "&appkey=" + getAppKey(mContext) + "&ver=" + getAppVersion(mContext) + "&ch=" + getChannel();
                    HttpGet httpGet = new HttpGet(url);

                    try {
                        HttpClient client = new DefaultHttpClient();


                        client.getParams().setParameter("http.connection.timeout", 6000);
                        client.getParams().setParameter("http.socket.timeout", 6000);
                        HttpResponse httpResponse = client.execute(httpGet);

                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            try {
                                JSONObject jsonResult = new JSONObject(result);

                                // "error" is read as a string and compared with "0", unlike the
                                // ranking calls, which read it as an int.
                                String strerr = jsonResult.getString("error");
                                Log.e("alex","alex--error=="+strerr);
                                if(strerr.equals("0"))
                                {

                                    // "data" holds a JSON string that is parsed again. Each blob
                                    // field below is read separately, so a missing one leaves only
                                    // that blob empty.
                                    JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
                                    String strAch = "";
                                    try{
                                        strAch = jsonData.getString("ach");
                                    }catch(Exception e){
                                        e.printStackTrace();

                                    }
                                    String strSch = "";
                                    try{
                                        strSch = jsonData.getString("sch");
                                    }catch(Exception e){
                                        e.printStackTrace();

                                    }
                                    String strHiscore = "";
                                    try{
                                        strHiscore = jsonData.getString("hiscore");
                                    }catch(Exception e){
                                        e.printStackTrace();

                                    }
                                    String strGlobal = "";
                                    try{
                                        strGlobal = jsonData.getString("global");
                                    }catch(Exception e){
                                        e.printStackTrace();

                                    }
                                    String strSpeedrun = "";
                                    try{
                                        strSpeedrun = jsonData.getString("speedrun");
                                    }catch(Exception e){
                                        e.printStackTrace();

                                    }

                                    // A file is written only when both the downloaded blob and its
                                    // target path are non-empty, and a failure writing one file
                                    // does not stop the others.
                                    if(!strAch.equals("") && !sAchph.equals("")){
                                        try {
                                            decoderBase64File(strAch, sAchph);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }


                                    if(!strSch.equals("") && !sSchph.equals("")) {
                                        try {
                                            decoderBase64File(strSch, sSchph);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                    }
                                    }

                                    if(!sHiscoreph.equals("")&& !strHiscore.equals("")) {
                                        try {
                                            decoderBase64File(strHiscore, sHiscoreph);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    }

                                    if(!sglobal_settingsph.equals("") && !strGlobal.equals("")) {
                                        try {
                                            decoderBase64File(strGlobal, sglobal_settingsph);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    if(!sspeedrun_virusph.equals("") && !strSpeedrun.equals("")) {
                                        try {
                                            decoderBase64File(strSpeedrun, sspeedrun_virusph);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    // The nested "data" string holds the saved key/value object
                                    // under "object", which is also stored as a string and parsed
                                    // again.
                                    String strdata = jsonData.getString("data");
                                    JSONObject jsonDataInfo = new JSONObject(strdata);
                                    String strdataObject = jsonDataInfo.getString("object");
                                    JSONObject jsonObject = new JSONObject(strdataObject);
                                    Iterator<String> it = jsonObject.keys();

                                    StringBuffer sbInfo = new StringBuffer();
                                    int iCount = 0;
                                    // Flattens each entry into "key,value,Type|", where Type is
                                    // the Java class name of the parsed value; for example,
                                    // {"gold":5,"name":"x"} gives "gold,5,Integer|name,x,String|"
                                    // in the iterator's order.
                                    while (it.hasNext()) {
                                        String json_key = it.next();
                                        Object json_value = jsonObject.get(json_key);
                                        if(json_value != null) {

                                            sbInfo.append(json_key);
                                            sbInfo.append(",");
                                            sbInfo.append(json_value);
                                            sbInfo.append(",");
                                            sbInfo.append(json_value.getClass().getSimpleName());
                                            sbInfo.append("|");
                                            iCount++;
                                        }


                                    }
                                    Log.e("alex","sbInfoobject==" + sbInfo.toString());

                                    // Preference files that are absent from the cloud data are
                                    // skipped, so the local copies of those names are left as they
                                    // are.
                                    for(int jj=0;jj<SharedPreferencesName.length;jj++){
                                        if(!jsonDataInfo.has(SharedPreferencesName[jj])) continue;
                                        String strPrefs = jsonDataInfo.getString(SharedPreferencesName[jj]);
                                        ChangeSharedPreferencesString(mContext,SharedPreferencesName[jj], strPrefs);
                                    }

                                    // Fewer than three entries in the object count as a failed
                                    // restore and only show a toast, although the files and
                                    // preferences above have already been written.
                                    if(iCount>2) {
                                        Message msg = mHandler.obtainMessage();
                                        Bundle data = new Bundle();
                                        data.putString("sbInfo", sbInfo.toString());
                                        msg.setData(data);
                                        msg.what = 32135;
                                        mHandler.sendMessage(msg);
                                    }else{
                                        androidToast("请求失败");
                                    }
                                }
                                else
                                {
                                    androidToast("请求失败");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                androidToast("请求失败");
                            }

                            ((InAppActivity) mContext).setWaitScreen(false);


                        } else {
                            sendScores("error");

                            androidToast("请求失败");
                            ((InAppActivity) mContext).setWaitScreen(false);
                        }
                    } catch (Exception e) {
                        sendScores("error");
                        e.printStackTrace();
                        ((InAppActivity) mContext).setWaitScreen(false);
                    }
                }
            }).start();
        }else{
            androidToast("请检查网络");
        }
    }

    /**
     * Builds and uploads a cloud save, the reverse of getCloudInfo. The path keys are taken out of
     * jsonInfo, the rest is stored as the "object" string, the listed SharedPreferences files are
     * added as strings, and the files at the five paths are base64-encoded into separate form
     * fields.
     */
    private static void sendCloudInfo(String jsonInfo){
        String sCloudData = "";
        Log.e("alex","jsonInfo==="+jsonInfo);
        String aph = "";
        String sph = "";
        String filePathHiscore = "";
        String filePathglobal_settings = "";
        String filePathspeedrun_virus = "";


        try {

            JSONObject jsonAll = new JSONObject(jsonInfo);


            aph = jsonAll.getString("achPath");
            sph = jsonAll.getString("proPath");
            // The value of "filePath" is not kept, but the key must be present: if it is missing
            // the call throws, the three paths after it stay "", and sCloudData stays "".
            jsonAll.getString("filePath");
             filePathHiscore = jsonAll.getString("filePathHiscore");
             filePathglobal_settings = jsonAll.getString("filePathglobal_settings");
             filePathspeedrun_virus = jsonAll.getString("filePathspeedrun_virus");

            // The paths are removed so that the uploaded "object" holds only game data, which
            // getCloudInfo later hands to native code.
            jsonAll.remove("achPath");
            jsonAll.remove("proPath");
            jsonAll.remove("filePath");
            jsonAll.remove("filePathHiscore");
            jsonAll.remove("filePathglobal_settings");
            jsonAll.remove("filePathspeedrun_virus");
            JSONObject jsonCloud = new JSONObject();
            // Stored as a string, not a nested object, which is why getCloudInfo parses "object" a
            // second time.
            jsonCloud.put("object",jsonAll.toString());
            // Each preference file is added under its own name; getCloudInfo writes back only the
            // names it finds.
            for(int j=0;j<SharedPreferencesName.length;j++){
                String sShareInfo = getSharedPreferencesString(mContext,SharedPreferencesName[j]);
                jsonCloud.put(SharedPreferencesName[j], sShareInfo);
            }
            sCloudData=jsonCloud.toString();

        } catch (Exception e) {
        }
        final String scloud = sCloudData;

        Log.e("alex","sendCloudInfo="+scloud);
        String sAchaa = "";
        String sSchaa = "";
        String sHiscoreaa = "";
        String sglobal_settingsaa = "";
        String sspeedrun_virusaa = "";

        // Encoding runs on the calling thread before the network check; a path that fails to
        // encode is sent as "" while the others still go.
        try{
            sAchaa = encodeBase64File(aph);
        }catch(Exception e) {
            Log.e("alex","sAchaa="+sAchaa);
            e.printStackTrace();
        }
        try{
            sSchaa = encodeBase64File(sph);
        }catch(Exception e) {
            Log.e("alex","sSchaa="+sSchaa);
            e.printStackTrace();
        }
        try{
            sHiscoreaa = encodeBase64File(filePathHiscore);
        }catch(Exception e) {
            Log.e("alex","sHiscoreaa="+sHiscoreaa);
            e.printStackTrace();
        }
        try{
            sglobal_settingsaa = encodeBase64File(filePathglobal_settings);
        }catch(Exception e) {
            Log.e("alex","sglobal_settingsaa="+sglobal_settingsaa);
            e.printStackTrace();
        }
        try {
            sspeedrun_virusaa = encodeBase64File(filePathspeedrun_virus);
        }catch(Exception e) {
            Log.e("alex","sspeedrun_virusaa="+sspeedrun_virusaa);
            e.printStackTrace();
        }
        final String sAch = sAchaa;
        final String sSch = sSchaa;
        final String sHiscore = sHiscoreaa;
        final String sGlobal_settings = sglobal_settingsaa;
        final String sSpeedrun_virus = sspeedrun_virusaa;

        // Without a network the encoded data is dropped and only a toast is shown.
        if (isNetworkConnected(mContext)) {


            ((InAppActivity) mContext).setWaitScreen(true);
            new Thread(new Runnable() {
                public void run() {


                    String url = "http://api.example/usersignin/tool/postUserData";

                    Calendar now = Calendar.getInstance();
                    long ltime = now.getTimeInMillis();
                    String sSecret = utils.getAPPSecretString(mContext);
                    String szhengshu = String.format("%s", sSecret);
                    String sVersion = String.format("%s", "1.0");
                    String sMethod = String.format("%s", "SNSH");
                    String seed = String.format("" + ltime);
                    // Same signature scheme as upScoreToNet: MD5 over "1.0", the secret, the
                    // timestamp and "SNSH".
                    String qianming = String.format("%s%s%s%s", "1.0", sSecret, String.format("" + ltime), "SNSH");
                    String sSignature = String.format("%s", utils.getMD5(qianming));
                    HttpPost httpPost = new HttpPost(url);

                    httpPost.addHeader("X-Em-Apk-Certifiction", szhengshu);
                    httpPost.addHeader("X-Em-Api-Version", sVersion);
                    httpPost.addHeader("X-Em-Sign-Method", sMethod);
                    httpPost.addHeader("X-Em-Seed", seed);
                    httpPost.addHeader("X-Em-Signature", sSignature);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("did", getDeviceID(mContext)));
                    params.add(new BasicNameValuePair("appkey", getAppKey(mContext)));
                    params.add(new BasicNameValuePair("ver", "" + getAppVersion(mContext)));
                    params.add(new BasicNameValuePair("ch", getChannel()));
                    // data carries the JSON built above; ach, sch, hiscore, global and speedrun
                    // carry the base64 blobs that getCloudInfo reads back under the same names.
                    params.add(new BasicNameValuePair("data", scloud));
                    params.add(new BasicNameValuePair("ach", sAch));
                    params.add(new BasicNameValuePair("sch", sSch));
                    params.add(new BasicNameValuePair("hiscore", sHiscore));
                    params.add(new BasicNameValuePair("global", sGlobal_settings));
                    params.add(new BasicNameValuePair("speedrun", sSpeedrun_virus));

                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        HttpClient client = new DefaultHttpClient();
                        // Short 3 s timeouts; on timeout the IOException branch takes the wait
                        // screen down without a toast.
                        client.getParams().setParameter("http.connection.timeout", 3000);
                        client.getParams().setParameter("http.socket.timeout", 3000);
                        HttpResponse httpResponse = client.execute(httpPost);
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                String strerr = jsonResult.getString("error");
                                Log.e("alex","alex--error=="+strerr);
                                // Success is judged only by the "error" string; a body that is not
                                // JSON takes the wait screen down without any toast.
                                if(strerr.equals("0"))
                                {
                                    androidToast("保存成功");

                                }
                                else
                                {
                                    androidToast("请求失败");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ((InAppActivity) mContext).setWaitScreen(false);

                        } else {
                            ((InAppActivity) mContext).setWaitScreen(false);

                            androidToast("请求失败");
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        ((InAppActivity) mContext).setWaitScreen(false);
                    } catch (IOException e) {
                        ((InAppActivity) mContext).setWaitScreen(false);
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            androidToast("请检查网络");
        }
    }


	/**
	 * Reports a diamond balance change. A change of 0 is answered locally with the current
	 * balance, while any other change, or the "initDiamond" id, goes to the server, which returns
	 * the authoritative balance. Both paths end in handler case 32134.
	 */
	public static void sendServiceDiamond(final String payid, final int iNowDiamond, final int iDisDiamond){
		Log.e("alex", "sendServiceDiamond=payid=" +payid + ",iNowDiamond=" +iNowDiamond + ",iDisDiamond=" +iDisDiamond);
		// "initDiamond" always goes to the server, even with a change of 0.
		boolean bInit = payid.equals("initDiamond");
		// Local path: for payid "IAP_DIAMOND_60", iNowDiamond 100 and iDisDiamond 0, handler case
		// 32134 receives "IAP_DIAMOND_60|100" without any network request.
		if(iDisDiamond ==0 && !bInit) {
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("payId", payid);
			data.putString("iDiamond", "" + iNowDiamond);
			msg.setData(data);
			msg.what=32134;
			mHandler.sendMessage(msg);
		}else{
			// Server path: the wait screen stays up until the response is handled or the request
			// fails.
			if (isNetworkConnected(mContext)) {


				((InAppActivity) mContext).setWaitScreen(true);


				new Thread(new Runnable() {
					public void run() {


						String url = "http://api.example/usersignin/userinfo/goodlog";

						Calendar now = Calendar.getInstance();
						long ltime = now.getTimeInMillis();
						String sSecret = utils.getAPPSecretString(mContext);
						String szhengshu = String.format("%s", sSecret);
						String sVersion = String.format("%s", "1.0");
						String sMethod = String.format("%s", "SNSH");
						String seed = String.format(""+ltime);
						String qianming = String.format("%s%s%s%s", "1.0", sSecret, String.format("" + ltime), "SNSH");
						String sSignature = String.format("%s", utils.getMD5(qianming));
						HttpPost httpPost = new HttpPost(url);

						httpPost.addHeader("X-Em-Apk-Certifiction", szhengshu);
						httpPost.addHeader("X-Em-Api-Version", sVersion);
						httpPost.addHeader("X-Em-Sign-Method", sMethod);
						httpPost.addHeader("X-Em-Seed", seed);
						httpPost.addHeader("X-Em-Signature", sSignature);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("did", getDeviceID(mContext)));
						params.add(new BasicNameValuePair("appkey", getAppKey(mContext)));
						params.add(new BasicNameValuePair("ver", "" + getAppVersion(mContext)));
						params.add(new BasicNameValuePair("ch", getChannel()));

						// dim is the client's current balance, gid the product id and val the
						// change, each sent as a decimal string.
						params.add(new BasicNameValuePair("dim", String.format("" + iNowDiamond)));
						params.add(new BasicNameValuePair("gid", payid));
						params.add(new BasicNameValuePair("val", String.format("" + iDisDiamond)));

						try {
							httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
							HttpClient client = new DefaultHttpClient();

							client.getParams().setParameter("http.connection.timeout", 3000);
							client.getParams().setParameter("http.socket.timeout", 3000);
							HttpResponse httpResponse = client.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils.toString(httpResponse.getEntity());
								try {
									JSONObject jsonResult = new JSONObject(result);

									String strerr = jsonResult.getString("error");

									if (strerr.equals("0")) {


										// The response nests "user" and "goodinfo" as JSON strings
										// inside "data", so each one is parsed again.
										JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
										JSONObject jsonUser = new JSONObject(jsonData.getString("user"));
										String struserdiamond = jsonUser.getString("userdiamond");
										JSONObject jsonGoodinfo = new JSONObject(jsonData.getString("goodinfo"));
										String strgoodid = jsonGoodinfo.getString("goodid");

										// The server's "state" goes to setHMD before the id check,
										// so it is applied even when the goodid does not match.
										String strstate = jsonData.getString("state");
										setHMD(strstate);


										// The balance is passed on only when the server echoes the
										// same product id; with a mismatch a toast is shown and no
										// balance is delivered.
										if (payid.equals(strgoodid)) {
											Message msg = mHandler.obtainMessage();
											Bundle data = new Bundle();
											data.putString("payId", strgoodid);
											data.putString("iDiamond", struserdiamond);
											msg.setData(data);
											msg.what = 32134;
											mHandler.sendMessage(msg);
										} else {
											androidToast("计费点错误");
										}

									} else {
										androidToast("请求失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

								((InAppActivity) mContext).setWaitScreen(false);

							} else {
								((InAppActivity) mContext).setWaitScreen(false);

								androidToast("请求失败");
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							((InAppActivity) mContext).setWaitScreen(false);
						} catch (IOException e) {
							((InAppActivity) mContext).setWaitScreen(false);
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				androidToast("请检查网络");
			}
		}
	}

	/**
	 * Redeems a code on the server. Each diamond reward found is posted to handler case 100, which
	 * passes its amount to the native handleDuihuan; every other result is reported with a toast.
	 */
	public static void doCMDuihuan(String cdkey) {
		// Stored before the thread starts; the form below reads this static field, not the method
		// argument.
		sDuiHuanma = cdkey;
		if (isNetworkConnected(mContext)) {


			((InAppActivity) mContext).setWaitScreen(true);
			new Thread(new Runnable() {
				public void run() {



					String url = "http://api.example/cdkey/cdkey/gain";

					Calendar now = Calendar.getInstance();
					long ltime = now.getTimeInMillis();
					String sSecret = utils.getAPPSecretString(mContext);
					String szhengshu = String.format("%s", sSecret);
					String sVersion = String.format("%s", "1.0");
					String sMethod = String.format("%s", "SNSH");
					String seed = String.format(""+ltime);
					String qianming = String.format ("%s%s%s%s", "1.0", sSecret, String.format(""+ltime), "SNSH");
					String sSignature = String.format("%s",utils.getMD5(qianming));
					HttpPost httpPost = new HttpPost(url);

					httpPost.addHeader("X-Em-Apk-Certifiction",szhengshu);
					httpPost.addHeader("X-Em-Api-Version",sVersion);
					httpPost.addHeader("X-Em-Sign-Method",sMethod);
					httpPost.addHeader("X-Em-Seed",seed);
					httpPost.addHeader("X-Em-Signature",sSignature);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("did", getDeviceID(mContext)));
					params.add(new BasicNameValuePair("appkey", getAppKey(mContext)));
					params.add(new BasicNameValuePair("ver", ""+getAppVersion(mContext)));
					params.add(new BasicNameValuePair("ch", getChannel()));
					// The code goes in the signed form body together with the usual device and app
					// identifiers.
					params.add(new BasicNameValuePair("cdkey", sDuiHuanma));

					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter("http.connection.timeout", 3000);
						client.getParams().setParameter("http.socket.timeout", 3000);
						HttpResponse httpResponse = client.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse.getEntity());
							try {
								JSONObject jsonResult = new JSONObject(result);

								String strerr = jsonResult.getString("error");


								// "0" means the server handled the code; whether anything was
								// granted is decided by "gain" below.
								if(strerr.equals("0"))
								{
									JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
									String strgain = jsonData.getString("gain");
									// gain "1" means rewards were granted; any other value means
									// the code cannot be used.
									if(strgain.equals("1")) {
										JSONArray jsonOK = new JSONArray(jsonData.getString("rewards"));
										for (int i = 0; i < jsonOK.length(); i++) {
											JSONObject jobj = (JSONObject) jsonOK.opt(i);

											// Only rewards whose id ends with "zuanshi" are
											// delivered, each as its own message, so two such
											// rewards cause two handleDuihuan calls.
											if(jobj.getString("id").endsWith("zuanshi") ){


												Message msg = new Message();
												msg.what = 100;
												msg.obj = jobj.getString("num");
												mHandler.sendMessage(msg);

											}


										}


									}else{
										androidToast("该兑换码不可用");
									}




								}
								else
								{
									// The already-used case is recognised by exact text match on
									// errmsg; every other server error shows the invalid-code
									// toast.
									String strmsg = jsonResult.getString("errmsg");
									if(strmsg.equals("The cdkey has been gained.")){
										androidToast("该兑换码已使用");
									}else {

										androidToast("请输入正确兑换码！");
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							((InAppActivity) mContext).setWaitScreen(false);

						} else {
							((InAppActivity) mContext).setWaitScreen(false);

							androidToast("请求失败");
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						((InAppActivity) mContext).setWaitScreen(false);
					} catch (IOException e) {
						((InAppActivity) mContext).setWaitScreen(false);
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			androidToast("请检查网络");
		}
    }
    



    /**
     * Reports whether the Wi-Fi network is available, not whether it is connected; a null context
     * or no Wi-Fi info gives false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                return wifiInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Used as the gate before every request here; it checks isAvailable on the active network, and
     * a null context or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager
                    .getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Posts handler code 1, which calls inAppResponce(1, sPayID) on the activity.
     */
    public static void updataVersion() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Worker threads call this directly: it only posts a message, and the toast itself is shown by
     * handler case 2.
     */
    public static void androidToast(String what) {
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("toast", what);
        msg.setData(data);
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    public boolean isInventorySynced() {
        return mInventorySynced;
    }

    /**
     * Returns the keys of INAPP_PURCHASED_OWNEDv3 whose stored quantity is above zero.
     */
    public String[] getOwnedItems() {
        SharedPreferences settings = mContext.getSharedPreferences(
                "INAPP_PURCHASED_OWNEDv3", Context.MODE_PRIVATE);
        Set<String> products = settings.getAll().keySet();

        String[] productStrings = new String[products.size()];
        int i = 0;
        for (String key : products) {
            if (isPurchaseReallyOwned(key) == 1) {
                productStrings[i++] = key;
            }
        }
        // The array is sized for every key and then trimmed to the count owned; for example, 3
        // keys with 2 owned return an array of length 2.
        return Arrays.copyOf(productStrings, i);
    }


    /**
     * Returns 1 when the stored quantity is above 0, and 0 otherwise, including for an id that is
     * not stored.
     */
    public int isPurchaseReallyOwned(String productId) {
        SharedPreferences settings = mContext.getSharedPreferences(
                "INAPP_PURCHASED_OWNEDv3", Context.MODE_PRIVATE);
        int qty = settings.getInt(productId, 0);
        return (qty > 0) ? 1 : 0;
    }


    /**
     * Reads productId + "_PRICE_UNIQUE" from INAPP_SKU_INFOv3 and returns "" when it is absent.
     */
    public String getPurchasePrice(String productId) {
        SharedPreferences settingsSku = mContext.getSharedPreferences(
                "INAPP_SKU_INFOv3", Context.MODE_PRIVATE);
        String price = settingsSku.getString(productId + "_PRICE_UNIQUE", "");
        return price;
    }

    /**
     * Static accessors so native code can read the same device, app key, version and channel
     * values that the requests send.
     */
    public static String doShebei() {
        return getDeviceID(mContext);
    }

    public static String doAppkey() {
        return getAppKey(mContext);
    }

    public static int doVer() {
        return getAppVersion(mContext);
    }

    public static String doCh() {
        return getChannel();
    }

    /**
     * Returns 1 once onCreate has finished its score start-up, and 0 before that.
     */
    public static int getEnableDae(){
        return ENABLE_DAE;
    }
    /**
     * Returns {data, signature} read from productId + "_DATA_UNIQUE" and productId +
     * "_SIGNATURE_UNIQUE", with "" for any missing entry.
     */
    public static String[] getPurchaseReceipt(String productId) {
        SharedPreferences settingsExtra = mContext.getSharedPreferences(
                "INAPP_PURCHASED_OWNED_EXTRAv3", Context.MODE_PRIVATE);
        String data = settingsExtra.getString(productId + "_DATA_UNIQUE", "");
        String signature = settingsExtra.getString(productId
                + "_SIGNATURE_UNIQUE", "");
        return new String[] { data, signature };
    }

    /**
     * Opens the link from the server as an intent URI; when no activity can handle it,
     * startActivity throws and the install-or-upgrade toast is shown.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            androidToast("请安装QQ或升级版本");
            return false;
        }
    }

    /**
     * Reads the whole stream as UTF-8 line by line; readLine drops the line breaks, so a
     * multi-line body comes back joined without newlines.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader inreader = new InputStreamReader(inputStream, "utf-8");
        BufferedReader br = new BufferedReader(inreader);
        String temp = null;
        StringBuffer buffer = new StringBuffer();
        while ((temp = br.readLine()) != null) {
            buffer.append(temp);
        }
        return buffer.toString();

    }


   /**
    * Runs analytics and the native handlePay for sPayID on mGLView's queue, so both see the
    * product that was just paid for.
    */
   private static void deliverPurchase() {
       mGLView.queueEvent(new Runnable() {
           @Override
           public void run() {
               InAppActivity.UMBuy(sPayID);
               InAppActivity.handlePay(sPayID);
           }
       });
       // The success toast is posted right away and does not wait for the queued Runnable to run.
       mHandler.sendEmptyMessage(5);
   }

    /**
     * Starts an SDK payment for the product at iPayIndex; success and failure come back through
     * the listener, and the callbacks read the static sPayID, not the PayTo.
     */
    private static void dodanglepay() {
        PayTo payTo = new PayTo();
        // The transaction number is the current time in milliseconds as a decimal string.
        payTo.setTransNo(System.currentTimeMillis() + "");
        // The pay code comes from the row that handler case 0 found, so iPayIndex must be set
        // before this call.
        payTo.setDcnPayCode(sPayDorrevik[iPayIndex]);
        Dorrevik.getInstance().pay((Activity) mContext, payTo, new OnPayResultListener() {
            @Override
            public void paySuccess(PayTo payTo) {
                // Delivery and the success toast happen only after the SDK reports success.
                deliverPurchase();

            }

            @Override
            public void payFailed(PayTo payTo, String s) {
                // Failure shows the purchase-failed toast through handler case 4; nothing is
                // delivered.
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onPaySms(Activity activity, PayTo payTo, final String para, final int para2) {

            }
        });
    }
}
