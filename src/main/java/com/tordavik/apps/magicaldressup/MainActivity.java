/*
 * Hosts an HTML5 game in a native runtime and bridges it to ads and in-app billing through JSON
 * messages. The game calls the "sendToNative" interface with an object whose "type" selects game
 * readiness, ad requests or purchases, and native events go back through "sendToJS". Outgoing
 * events are queued in pendingMessages until the game sends a game/ready message, then flushed in
 * order. Billing reads a product list from the assets, records owned items from the first
 * purchases update, then queries SKU details and reports them as an "IAPListed" event; later
 * updates report "IAPSuccess" and consume consumable items.
 */
package com.tordavik.apps.magicaldressup;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selnerio.ads.AdsManager;
import com.selnerio.ads.AdsManagerListener;
import com.selnerio.billing.BillingManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements AdsManagerListener {

    /**
     * Owns the game view and the message channel; every outgoing event ends in its
     * callExternalInterface.
     */
    private EgretNativeAndroid nativeAndroid;
    private final String TAG = "MainActivity";
    private PowerManager.WakeLock mWakeLock;
    /**
     * Becomes true only when the game sends a game/ready message and is never reset.
     */
    private boolean isClientReady ;
    /**
     * Serialized events, kept in the order they were produced.
     */
    private List<String> pendingMessages;

    /**
     * Set just before an ad is shown: "INTERSTITIAL" for interstitials, otherwise the code the
     * game passed with its rewarded video request.
     */
    private String requestCode;

    private BillingManager billingManager;
    private AdsManager adsManager;
    /**
     * Filled only by a successful SKU details query, so doPurchase refuses every id until that
     * query has returned.
     */
    private Map<String, SkuDetails> currentSkus;
    /**
     * Ids whose products.json type is "CONSUME"; they are consumed after purchase and always
     * listed as not owned.
     */
    private List<String> consumes;
    private List<String> productIds;

    /**
     * True until the first purchases update has been handled; that update only records owned ids.
     */
    private boolean isFirstRequest;
    private List<String> purchasedIds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);
        isClientReady = false;
        pendingMessages = new ArrayList<>();
        isFirstRequest = true;
        // The wake lock keeps the screen on; it is acquired in onResume and released in onPause.
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        if(powerManager != null) {
            this.mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.tordavik.apps.magicaldressup:WakeLock");
        }

        //Create a EgretNativeAndroid and set the external interface.创建一个EgretNativeAndroid并设置external interface.
        nativeAndroid = new EgretNativeAndroid(this);



        // Returning here skips the content view, ads and billing entirely.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * Configure the initial properties of the game, such as whether to show the frame rate.
         * 配置游戏的初始化属性，如是否显示帧率等
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        this.setExternalInterfaces();

        if (!nativeAndroid.initialize("http://tool.egret-labs.org/Weiduan/game/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The runtime's root layout becomes the whole activity content.
        this.setContentView(nativeAndroid.getRootFrameLayout());

        // The app's own ad unit ids are placeholders, so ads run on the test ids.
        this.adsManager = new AdsManager(this, true);
        this.adsManager.setListener(this);
        this.adsManager.start();
        // The banner's size reaches the game later through onBannerShowed.
        this.adsManager.showSmart(Gravity.BOTTOM);

        // Billing events produced before the game is ready wait in pendingMessages.
        this.checkBilling();
    }


    /**
     * Loads product ids and starts billing; the SKU query waits for the first purchases update so
     * owned flags are known.
     */
    private void checkBilling(){
        this.consumes = new ArrayList<>();
        this.productIds = new ArrayList<>();
        this.purchasedIds = new ArrayList<>();
        this.currentSkus = new HashMap<String,SkuDetails>();
        try {
            InputStream in = this.getAssets().open("products.json");
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            // Decoded with the platform default charset.
            String jsonProducts = new String(result.toByteArray());
            // Expects an array of objects with "id" and "type"; for example
            // {"id":"gems","type":"CONSUME"} adds "gems" to both productIds and consumes. Any read
            // or parse failure returns before the billing manager exists, so every purchase
            // request is then logged as not ready.
            JSONArray array = new JSONArray(jsonProducts);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                 String type = obj.getString("type");
                 String id = obj.getString("id");
                Log.d(TAG,"find product "+id);
                this.productIds.add(id);
                if (type.equals("CONSUME")) {
                    this.consumes.add(id);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            return;
        }


        final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode,List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.d(TAG,"Got SkuDetail");
                    List<String> products = new ArrayList<>();
                    for (SkuDetails detail : skuDetailsList) {
                        Log.d(TAG,"SKU "+detail.getTitle() + " price ="+detail.getPrice()+",owned="+detail.getSku());

                        String key = detail.getSku();
                        currentSkus.put(key,detail);
                        if (consumes.contains(key)){
                            // Each entry is id, price and owned flag joined by "_K_", e.g.
                            // "gems_K_$0.99_K_0"; an owned non-consumable "premium" gives
                            // "premium_K_$1.99_K_1". Entries are joined with "_#_" into one value.
                            products.add(key+"_K_"+detail.getPrice()+"_K_0");
                        } else {
                            boolean isPurchased = purchasedIds.contains(key);
                            products.add(key+"_K_"+detail.getPrice()+"_K_"+(isPurchased?"1":"0"));
                        }

                    }
                    try {
                        JSONObject eventObj = new JSONObject();
                        eventObj.put("type", "IAPListed");
                        eventObj.put("value", TextUtils.join("_#_", products));
                        sendToJs(eventObj);
                    }catch (Exception ec){
                        ec.printStackTrace();
                    }

                }
            }
        };


        this.billingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {

            }

            @Override
            public void onConsumeFinished(String token, int result) {

            }

            @Override
            public void onPurchasesUpdate(List<Purchase> purchases) {

                for (Purchase purchase : purchases) {
                    // The first update lists purchases already owned
                    if (isFirstRequest){
                        // Owned items found at startup are only recorded, not reported to the game
                        // or consumed.
                        purchasedIds.add(purchase.getSku());
                        continue;
                    }

                    String sku = purchase.getSku();
                    try {
                        JSONObject eventObj = new JSONObject();
                        eventObj.put("type", "IAPSuccess");
                        eventObj.put("value", sku);
                        sendToJs(eventObj);
                        // The success event is sent before the consume request, so the game hears
                        // of the purchase whatever the consume result.
                        if (consumes.contains(sku)){
                            billingManager.consumeAsync(purchase.getPurchaseToken());
                        }
                    }catch (Exception ec){
                        ec.printStackTrace();
                    }
                }
                // The SKU query runs only once, after owned ids are recorded, so the IAPListed
                // flags include them.
                if (isFirstRequest){
                    isFirstRequest = false;
                    Log.d(TAG,"queryDetail");
                    billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIds, skuDetailsResponseListener);
                }

            }
        });
    }

    /**
     * Starts the store purchase flow for a SKU; ids not returned by the details query are ignored
     * with a log line.
     */
    private void doPurchase(String sku){
        if (!this.currentSkus.containsKey(sku)){
            Log.d(TAG,"Billing Not Ready");
            return;
        }
        SkuDetails detail = this.currentSkus.get(sku);
        this.billingManager.startPurchaseFlow(detail);
    }

    /**
     * Forwards the ad library's mute request to the game as "YES" or "NO".
     */
    @Override
    public void muteGame(boolean shouldMute) {
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("type", "mute");
            eventObj.put("value", shouldMute?"YES":"NO");
            this.sendToJs(eventObj);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialComplete(boolean isComplete) {
        // Any request code other than "INTERSTITIAL" makes this completion be reported as a video
        // event instead.
        if (!this.requestCode.equals("INTERSTITIAL")){
            this.onRewardedVideoComplete(isComplete);
            return;
        }
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("type", "ads");
            eventObj.put("adType", "interstitial");
            eventObj.put("complete", isComplete?"YES":"NO");
            this.sendToJs(eventObj);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a rewarded video result; the game's requestCode is not included in the event.
     */
    @Override
    public void onRewardedVideoComplete(boolean isComplete) {
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("type", "ads");
            eventObj.put("adType", "video");
            eventObj.put("complete", isComplete?"YES":"NO");
            this.sendToJs(eventObj);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBannerShowed(float width,float height) {
        Log.d(TAG,"banner size "+width+",h="+height);
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("type", "ads");
            eventObj.put("adType", "banner");
            eventObj.put("action", "show");
            // Width and height are sent as numbers, while other events use strings; failures here
            // are dropped silently.
            eventObj.put("width", width);
            eventObj.put("height", height);
            this.sendToJs(eventObj);
        }catch(Exception e) {}
    }



    // Messages are queued until the game reports it is ready
    private void sendToJs(JSONObject object){
        // The object is turned into text now, so the queued string does not change with the object
        // afterwards.
        if (this.isClientReady){
            this.sendToJs(object.toString());
        }else {
            this.pendingMessages.add(object.toString());
        }
    }

    /**
     * Bypasses the ready check; used directly when flushing the queue.
     */
    private void sendToJs(String json){
        this.nativeAndroid.callExternalInterface("sendToJS", json);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        // The ads manager may be null if onCreate returned early.
        if (this.adsManager != null) this.adsManager.onPause();
        if (this.mWakeLock != null) {
            this.mWakeLock.release();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        if (this.adsManager != null) this.adsManager.onResume();
        if (this.mWakeLock != null) {
            this.mWakeLock.acquire();
        }

    }

    /**
     * Adds no handling of its own; every key goes to the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void setExternalInterfaces(){

        // These two runtime callbacks are registered but ignore their messages.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        nativeAndroid.setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // Dispatches game messages by "type"; a missing field or bad JSON is caught and logged, so
        // one bad message never stops later ones.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                        Log.d(TAG,"Native get message: "+message);
                        try {
                         JSONObject obj = new JSONObject(message);
                         String type = obj.getString("type");
                            Log.d(TAG,"type "+type);
                         // Calendar messages are accepted and ignored.
                         if (type.equals("calendar")) {

                         }else if (type.equals("game")){
                                 String action = obj.getString("action");
                             // The flag is set before flushing, so the language event below goes
                             // straight to the game after the queued ones, e.g. "en".
                             if (action.equals("ready")) {
                                 isClientReady = true;
                                 clearPendingMessage();
                                 String lang = getResources().getConfiguration().locale.getLanguage();
                                 try {
                                     JSONObject eventObj = new JSONObject();
                                     eventObj.put("type", "language");
                                     eventObj.put("value", lang);
                                     sendToJs(eventObj);
                                 }catch (Exception ec){ec.printStackTrace();}
                             }
                         } else if (type.equals("ads")) {
                                 String action = obj.getString("action");
                                 if (action.equals("showInterstitial")) {
                                     // Stored before the ad is shown so the completion callback
                                     // can tell interstitials from videos.
                                     requestCode = "INTERSTITIAL";
                                     adsManager.showInterstitial();
                                 } else if (action.equals("showRewardVideo")) {
                                     requestCode = obj.getString("requestCode");
                                     adsManager.showRewardedVideo();
                                 } else if (action.equals("hasVideo")) {
                                     JSONObject eventObj = new JSONObject();
                                     eventObj.put("type", "ads");
                                     eventObj.put("adType", "video");
                                     eventObj.put("action", "hasVideo");
                                     eventObj.put("value", adsManager.hasVideoAd()?"YES":"NO");
                                     sendToJs(eventObj);
                                 }

                           }else if (type.equals("iap")) {
                             // Must be an id returned by the SKU details query or doPurchase does
                             // nothing.
                             String product = obj.getString("product");
                             doPurchase(product);
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }

            }
        });
    }

    /**
     * Sends queued events in their original order, then empties the queue so none is sent twice.
     */
    private void clearPendingMessage(){
        for (String msg: this.pendingMessages){
            this.sendToJs(msg);
        }
        this.pendingMessages.clear();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers may be null when onCreate stopped early.
        if (this.billingManager != null) this.billingManager.destroy();
        if (this.adsManager != null) this.adsManager.onDestroy();
    }
}
