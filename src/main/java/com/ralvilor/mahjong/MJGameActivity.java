/*
 * Hosts the cocos2d-x game and bridges it to Android and the platform service wrappers. onCreate
 * records this activity as the shared instance, registers it as the NDK message receiver,
 * initialises the service wrappers, locks phones to portrait, reads the distribution channel from
 * manifest meta-data, and registers a native function that returns the external cache path. The
 * lifecycle and result callbacks forward to those same services. The public methods that take a
 * JSONObject are called from the game side, and they handle sharing, email reports, key-value
 * storage, Play Games leaderboards and achievements, and deleting downloaded resources. Replies go
 * back to the game through AndroidNDKHelper.sendMessageWithParameters.
 */
package com.ralvilor.mahjong;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;

import com.easyndk.classes.AndroidNDKHelper;
import com.ralvilor.mahjong.util.AlarmReceiver;
import com.google.android.gms.games.PlayGames;
import com.helpshift.HelpshiftBridge;
import com.vizorapps.mahjong.R;

import gms.adv.Adv;
import gms.buildData.BuildData;
import gms.clipboard.Clipboard;
import gms.crashlyticsLog.CrashlyticsLogger;
import gms.deviceInfo.DeviceInfo;
import gms.facebook.FacebookService;
import gms.gameUserId.GameUserIdService;
import gms.haptic.HapticFeedback;
import gms.internetReachability.InternetReachability;
import gms.market.Market;
import gms.nativeBridge.NativeBridge;
import gms.notifications.NotificationsService;
import gms.purchases.PurchasesService;
import gms.secureStorage.SecureStorage;
import gms.statistics.AnalyticsSender;
import gms.ui.UINative;
import gms.uuid.UuidGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PlayGamesIdMap;

public class MJGameActivity extends Cocos2dxActivity {
    /**
     * Request code for both the achievements and the leaderboard screens. onActivityResult does
     * not branch on it; it passes every result to the Facebook and purchases services.
     */
    private final static int PLAY_GAMES_HIDE = 10006;
    /**
     * Default channel, replaced in onCreate when the manifest meta-data has a CHANNEL entry.
     */
    private String channelPlatform = "googleplay";
    /**
     * Null until the first onCreate. It is assigned before the EXIT check, so an activity that
     * finishes straight away still becomes the shared instance.
     */
    private static Cocos2dxActivity sharedInstance;

    /**
     * Maps the names the game sends (the board names and the achievement keys) to Play Games ids.
     * One table serves both leaderboards and achievements.
     */
    static final HashMap<String, String> GOOGLE_PLAY_IDS;

    static {
        // Filled once, when the class loads, and then published through GOOGLE_PLAY_IDS.
        PlayGamesIdMap ids = new PlayGamesIdMap();
        ids.put("get_all_stars_chapter_1_1", "CgkIxZSt-aABEAIQAQ");
        ids.put("get_all_stars_chapter_2_1", "CgkIxZSt-aABEAIQAg");
        ids.put("get_all_stars_chapter_3_1", "CgkIxZSt-aABEAIQAw");
        ids.put("get_all_stars_chapter_4_1", "CgkIxZSt-aABEAIQBA");
        ids.put("get_all_stars_chapter_5_1", "CgkIxZSt-aABEAIQBQ");
        ids.put("get_pairs_1", "CgkIxZSt-aABEAIQBg");
        ids.put("get_pairs_2", "CgkIxZSt-aABEAIQBw");
        ids.put("get_pairs_3", "CgkIxZSt-aABEAIQCA");
        ids.put("get_pairs_4", "CgkIxZSt-aABEAIQCQ");
        ids.put("get_pairs_5", "CgkIxZSt-aABEAIQCg");
        ids.put("pass_quests_1", "CgkIxZSt-aABEAIQCw");
        ids.put("pass_quests_2", "CgkIxZSt-aABEAIQDA");
        ids.put("pass_quests_3", "CgkIxZSt-aABEAIQDQ");
        ids.put("pass_quests_4", "CgkIxZSt-aABEAIQDg");
        ids.put("pass_quests_5", "CgkIxZSt-aABEAIQDw");
        ids.put("mtq_leaders", "CgkIxZSt-aABEAIQAA");
        GOOGLE_PLAY_IDS = ids;
    }

    public static Cocos2dxActivity getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Gathers the ad app keys and ad unit ids from string resources into one option map and hands
     * it to Adv.init together with this activity.
     */
    private void initAdvertising() {
        final var options = new HashMap<String, String>();
        options.put("regular", this.getString(R.string.iron_source_regular_app_key));
        options.put("branded", this.getString(R.string.iron_source_branded_app_key));
        options.put("interstitial_ad_unit_regular", this.getString(R.string.iron_source_interstitial_adunit_regular));
        options.put("interstitial_ad_unit_branded", this.getString(R.string.iron_source_interstitial_adunit_branded));
        options.put("rewarded_ad_unit_regular", this.getString(R.string.iron_source_rewarded_adunit_regular));
        options.put("rewarded_ad_unit_branded", this.getString(R.string.iron_source_rewarded_adunit_branded));
        options.put("banner_ad_unit", this.getString(R.string.iron_source_banner_adunit));
        Adv.init(options, this, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These two assignments run even when the EXIT extra finishes the activity, so the game
        // side can still reach this instance.
        MJGameActivity.sharedInstance = this;
        AndroidNDKHelper.setNDKReceiver(this);

        // Launching with EXIT set to true ends the activity at once, before any service is
        // initialised.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        // The crash logger is started before every other service.
        CrashlyticsLogger.init();

        SecureStorage.init(this);
        NativeBridge.init(this);
        BuildData.init(this);
        DeviceInfo.init(this);
        Clipboard.init(this);
        UuidGenerator.init(this);
        NotificationsService.init(this, AlarmReceiver.class, "Mahjong");
        GameUserIdService.init(this);
        PurchasesService.init(this);
        FacebookService.init(this);
        HapticFeedback.init(this);
        Market.init(this);
        InternetReachability.init(this);
        // Reachability is both initialised and started here, and it is stopped in onDestroy.
        InternetReachability.start(this);
        HelpshiftBridge.install(this,
                this.getString(R.string.helpshift_domain),
                this.getString(R.string.helpshift_appkey));

        // Large and xlarge screens keep free rotation. Everything
        // smaller is locked to portrait.
        if (!this.isTablet()) {
            // isTablet is true only for large and xlarge layouts, so normal and small screens end
            // up here.
            this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            // GET_META_DATA is needed for metaData to be filled in; metaData is null when the
            // manifest declares no meta-data.
            var app = this.getPackageManager().getApplicationInfo(this.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            var bundle = app.metaData;
            // The analytics sender receives the bundle even when it is null.
            AnalyticsSender.init(this, bundle);

            // Without a CHANNEL entry in the manifest meta-data, or without meta-data,
            // channelPlatform stays "googleplay".
            if (bundle != null && bundle.getString("CHANNEL") != null)
                this.channelPlatform = bundle.getString("CHANNEL");

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Looking up this app's own package name; if the lookup fails, analytics is not
            // initialised and the channel stays at its default.
            e.printStackTrace();
        }

        this.initAdvertising();
        this.initGetExternalCachePath();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        var glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 color, 16-bit depth and 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ads and the native UI are paused here and also in onPause, so they are stopped twice
        // when the activity goes from paused to stopped.
        Adv.onPause();
        UINative.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adv.onResume();
        PurchasesService.onResume();
        // The native UI is set up again on every resume, matching the UINative.stop calls in
        // onPause and onStop.
        UINative.init(this);
        AnalyticsSender.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Adv.onPause();
        PurchasesService.onPause();
        UINative.stop();
        AnalyticsSender.onPause();
    }

    @Override
    public void onDestroy() {
        // The services are torn down before super.onDestroy.
        PurchasesService.onDestroy();
        InternetReachability.stop(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Analytics sees the new intent before setIntent, and later getIntent calls return this
        // new intent.
        AnalyticsSender.onNewIntent(this, intent);
        this.setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookService.onActivityResult(requestCode, resultCode, data);
        PurchasesService.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, is reported as denied;
        // only the first permission's result is checked.
        if (requestCode == NotificationsService.PERMISSION_REQUEST_CODE)
            NotificationsService.onPermissionResponse(grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED);
    }

    private boolean isTablet() {
        // The size bits are compared against LARGE (3). For example, a NORMAL (2) phone gives
        // false and is locked to portrait, while XLARGE (4) gives true.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void initGetExternalCachePath() {
        // The game calls "getExternalCachePath" through NativeBridge, and the reply JSON is
        // returned to it.
        NativeBridge.registerFunction("getExternalCachePath", this::buildExternalCachePathResult);
    }

    private JSONObject buildExternalCachePathResult(JSONObject params) {
        var result = new JSONObject();
        try {
            // The reply has the form {"externalCachePath": "<absolute path>"}.
            result.put("externalCachePath", this.getExternalCacheDir().getAbsolutePath());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // public method available from cocos2d-x
    public void onGameStarted(JSONObject parameters) {

    }

    // public method available from cocos2d-x
    public void checkDeviceMemoryBeforeUpdate(JSONObject parameters) {
        final var stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The multiplication is done in long, so large volumes do not overflow int.
        long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

        // Integer division by 2^20 drops the fraction. For example, 25,000 free blocks of 4096
        // bytes is 102,400,000 bytes, which gives 97 MB; that is under 100, so the resources
        // folder is deleted.
        final var megAvailable = bytesAvailable / 1048576;
        if (megAvailable < 100) {
            // This is the same folder that removeResources deletes without a space check.
            final var resourcePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/resources";
            var resDirectory = new File(resourcePath);

            if (resDirectory.isDirectory())
                this.deleteRecursive(resDirectory);
        }
    }

    // public method available from cocos2d-x
    public void openAppSettings(JSONObject parameters) {
        var notificationIntent = new Intent();

        // Android O and later take the package through EXTRA_APP_PACKAGE; older releases read the
        // "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            notificationIntent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
        } else {
            notificationIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            notificationIntent.putExtra("app_package", this.getPackageName());
            notificationIntent.putExtra("app_uid", this.getApplicationInfo().uid);
        }

        startActivity(notificationIntent);
    }

    // public method available from cocos2d-x
    public void sendMessage(JSONObject parameters) {
        var sendIntent = new Intent(android.content.Intent.ACTION_SEND);

        try {
            // "title" and "text" are required. A missing key throws, the intent is left partly
            // filled, and the chooser still opens.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, parameters.getString("title"));
            sendIntent.putExtra(Intent.EXTRA_TEXT, parameters.getString("text"));
            // Plain-text shares keep this type; when an image is attached it is replaced by
            // image/png below.
            sendIntent.setType("message/rfc822");

            if (parameters.has("imagePath")) {
                // Allow sharing a file:// URI
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                // The new VM policy stays in force for the whole process, not only for this share.
                StrictMode.setVmPolicy(builder.build());
                var imagePath = new File(parameters.getString("imagePath"));
                var context = Cocos2dxActivity.getContext();
                var storageDir = context.getExternalCacheDir();
                // The image is copied to one fixed name in the external cache, so each share
                // overwrites the previous one.
                var image = new File(storageDir, "share_image.png");
                // The input channel is opened outside the inner try, so it is still closed by the
                // finally block if opening the output fails.
                FileChannel inChannel = new FileInputStream(imagePath).getChannel();
                FileChannel outChannel = null;
                try {
                    outChannel = new FileOutputStream(image).getChannel();
                    // The whole source file is copied in a single transfer, starting at offset 0.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                }

                // The stream URI points at the copy in the cache, not at the caller's original
                // path.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image));
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("image/png");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The chooser opens even after any of the caught exceptions.
        this.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    // public method available from cocos2d-x
    public void sendReport(JSONObject parameters) {
        var emailIntent = new Intent(Intent.ACTION_SENDTO);
        try {
            var message = "";
            // "message" is optional and defaults to an empty body; "to" and "tittle" are required.
            if (parameters.has("message")) {
                message = parameters.getString("message");
            }
            // The subject and body are percent-encoded but the recipient is inserted raw. For
            // example, tittle "Bug report" becomes subject=Bug%20report.
            emailIntent.setData(Uri.parse("mailto:"
                    + parameters.getString("to") + "?subject=" + Uri.encode(parameters.getString("tittle")) + "&body="
                    + Uri.encode(message)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The chooser opens even when a JSON error left the intent without data.
        this.startActivity(Intent.createChooser(emailIntent, "Send email:"));
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The file name comes from the class name, so renaming the class changes which file stored
        // values are read from.
        return this.getSharedPreferences(MJGameActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    // public method available from cocos2d-x
    public void setStorageValue(JSONObject parameters) {
        try {
            final var key = parameters.getString("key");
            final var value = parameters.getString("value");
            final var preferences = this.getGCMPreferences(Cocos2dxActivity.getContext());
            var editor = preferences.edit();
            editor.putString(key, value);
            // The write is queued asynchronously; a getStorageValue call right after it reads from
            // the in-memory preferences.
            editor.apply();    // async
            var backupManager = new BackupManager(this);
            // This asks Android's backup service to schedule a backup of the changed preferences.
            backupManager.dataChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // public method available from cocos2d-x
    public void getStorageValue(JSONObject parameters) {
        try {
            final var key = parameters.getString("key");

            final var preferences = this.getGCMPreferences(Cocos2dxActivity.getContext());
            // A key that has never been stored yields an empty string.
            final var value = preferences.getString(key, "");

            var result = new JSONObject();
            result.put(key, value);

            // The reply goes to the game under the message name "setStorageValue", as {key:
            // value}.
            AndroidNDKHelper.sendMessageWithParameters("setStorageValue", result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // public method available from cocos2d-x
    public void gameServiceCall(JSONObject parameters) {
        try {
            final var method = parameters.getString("method");

            // submitScore and achievement do nothing when the player is not signed in, and an
            // unknown method is ignored.
            if (method.contentEquals("submitScore") && GameUserIdService.isSignedIn()) {
                int score = parameters.getInt("score");
                String board = parameters.getString("board");
                // The board name is translated to a Play Games leaderboard id through
                // GOOGLE_PLAY_IDS.
                String leaderboardId = GOOGLE_PLAY_IDS.get(board);

                PlayGames.getLeaderboardsClient(this).submitScore(leaderboardId, score);

            } else if (method.contentEquals("isSignedIn")) {
                final var result = new JSONObject();

                // The result is the string "true" or "false", not a JSON boolean.
                result.put("result", GameUserIdService.isSignedIn() ? "true" : "false");
                final var callback = parameters.getString("callback");

                // The caller supplies the name of the message that receives the reply.
                AndroidNDKHelper.sendMessageWithParameters(callback, result);

            } else if (method.contentEquals("showLeaderboard")) {
                String board = parameters.getString("board");
                String leaderboardId = GOOGLE_PLAY_IDS.get(board);

                if (GameUserIdService.isSignedIn()) {
                    showLeaderboard(leaderboardId);
                } else {
                    // When the player is not signed in, sign-in is started instead, and the
                    // leaderboard is not shown afterwards.
                    PlayGames.getGamesSignInClient(this).signIn();
                }

            } else if (method.contentEquals("showAchievements")) {
                if (GameUserIdService.isSignedIn()) {
                    showAchievements();
                } else {
                    PlayGames.getGamesSignInClient(this).signIn();
                }

            } else if (method.contentEquals("achievement") && GameUserIdService.isSignedIn()) {
                JSONObject data = parameters.getJSONObject("data");
                Iterator<String> keyIterator = data.keys();
                // Loops data.length() times, taking the next key from the iterator on each pass.
                // Only values of 100 or more unlock; for example,
                // {"get_pairs_1":100,"get_pairs_2":40} unlocks only get_pairs_1.
                for (int keyIndex = 0; keyIndex < data.length(); keyIndex++) {
                    String key = keyIterator.next();
                    int value = data.getInt(key);
                    if (value >= 100) {
                        String achievementId = GOOGLE_PLAY_IDS.get(key);
                        PlayGames.getAchievementsClient(this).unlock(achievementId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAchievements() {
        // The request is asynchronous and the screen opens only on success; no failure listener is
        // attached.
        PlayGames.getAchievementsClient(this).getAchievementsIntent()
                .addOnSuccessListener(this::startAchievementsIntent);
    }

    private void startAchievementsIntent(Intent intent) {
        startActivityForResult(intent, MJGameActivity.PLAY_GAMES_HIDE);
    }

    private void startLeaderboardIntent(Intent intent) {
        startActivityForResult(intent, MJGameActivity.PLAY_GAMES_HIDE);
    }

    private void showLeaderboard(String leaderboardId) {
        PlayGames.getLeaderboardsClient(this).getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(this::startLeaderboardIntent);
    }

    public void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first, because File.delete only removes a directory once it is
        // empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // The boolean result of delete is ignored, so a failed delete goes unreported.
        fileOrDirectory.delete();
    }

    // public method available from cocos2d-x
    public void removeResources(JSONObject parameters) {
        // Deletes the downloaded resources folder without any space check, if the folder exists.
        final var resourcePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/resources";

        var resDirectory = new File(resourcePath);
        if (resDirectory.isDirectory())
            deleteRecursive(resDirectory);
    }
}
