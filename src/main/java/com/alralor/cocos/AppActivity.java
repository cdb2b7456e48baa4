/*
 * Hosts the Cocos2d-x game view and offers static bridge methods that script code calls with a
 * JSON string; most return "" at once and deliver results later through getCocosCallback, which
 * evaluates window.air.<name>(argument) on the GL thread. Voice methods parse their parameters
 * with Gson and start the shared GradeVoice singleton with a listener that routes its results to
 * one named script function. Camera methods drive one shared TakePic on the UI thread. onCreate
 * must run before any bridge call: it reads the launch configuration into static fields, sets the
 * static app and context, initialises the SDKs and adds a launch image that loadScene and
 * loadSceneList later hide.
 */
package com.alralor.cocos;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.oxford.http.HttpUtilKt;
import com.example.oxford.util.DeviceUtil;
import com.google.gson.Gson;
import com.alralor.cocos.model.ParamModel;
import com.alralor.cocos.model.PreviewModel;
import com.alralor.grade_voice.EvaluationType;
import com.alralor.grade_voice.GradeVoice;
import com.alralor.grade_voice.GradeVoiceState;
import com.alralor.grade_voice.IGradeVoiceCallback;
import com.alralor.grade_voice.model.Grade;
import com.alralor.jianjin.R;
import com.alralor.jianjin.SDKWrapper;
import com.brimeria.mlkit.Mlkit;
import com.brimeria.mlkit.MlkitCallback;
import com.brimeria.take_pic.TakePic;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppActivity extends Cocos2dxActivity {


    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_I_READ_PERMISSION = 200;
    /**
     * The order here matters: onRequestPermissionsResult maps grant indexes 0 to 5 to the
     * permission flags by position, so reordering this array would set the wrong flags.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA};
    /**
     * Set together with context in onCreate; the static bridge methods dereference both, so they
     * depend on onCreate having run.
     */
    private static AppActivity app = null;
    private static Context context = null;
    private static ImageView mWelcomeImageView = null;
    /**
     * Raw map from the "params" intent extra; set only on that launch path and read by
     * getBundleUrlWithSceneName and loadSceneList.
     */
    private static HashMap paramsMap = null;
    /**
     * Created on the main thread at the end of onCreate, so removeLaunchImage posts its work to
     * the UI thread.
     */
    protected static Handler mUIHandler;
    /**
     * Created in onCreate and shared by openRecognitionCamera, takePicture and
     * closeRecognitionCamera.
     */
    private static TakePic ocrPhoto;
    private static final int REQUEST_QRCODE = 900;

    /**
     * The permission flags are written from grant results and are read together only by the check
     * at the end of onRequestPermissionsResult.
     */
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteExternalStorage = false;
    private boolean isPermissionToReadPhoneState = false;
    private boolean permissionToReadExternalStorage = false;
    private boolean permissionToAccessFineLocation = false;
    private static boolean permissionToCamera = false;
    /**
     * These static strings are filled only when the intent has no "params" extra, and loadScene
     * echoes them back to script.
     */
    private static String sceneName;
    private static String version;
    private static String token;
    private static String bondleUrl;
    private static String baseUrl;
    private static String role;
    private static boolean isFront;
    private static boolean scanCode;

    /**
     * Builds a centre-cropped splash image from the static context, which onCreate sets before
     * calling this; the view is kept statically so removeLaunchImage can find it later.
     */
    protected ImageView createLaunchImage() {
        mWelcomeImageView = new ImageView(context);
        mWelcomeImageView.setImageResource(R.drawable.welcome);
        mWelcomeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mWelcomeImageView;
    }

    /**
     * Posts to the UI handler, so script-thread callers such as loadScene can hide the view; the
     * null check covers a call made before the splash was created.
     */
    public static void removeLaunchImage() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWelcomeImageView != null)
                    mWelcomeImageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Derived in onCreate from whether the bundle URL contains "staging", and read by
     * getServerUploadHost.
     */
    private static boolean isStagingEnv = false;

    private static final String STAGING_SERVER_UPLOAD_HOST = "http://staging-openapi.example/";
    private static final String SERVER_UPLOAD_HOST = "http://openapi.example/";

    /**
     * Chooses one of the two upload hosts; the result goes to every GradeVoice start and to the
     * picture upload.
     */
    private static String getServerUploadHost() {
        return isStagingEnv ? STAGING_SERVER_UPLOAD_HOST : SERVER_UPLOAD_HOST;
    }

    /**
     * Parses ParamModel from the JSON and starts GradeVoice in RECORD_WORD_SPELL mode, keyed by
     * the device's unique id. Both the spelling result and errors go to recordWordSpellCallBack,
     * so the script tells them apart by the errCode key; the method itself always returns "".
     */
    private static String startWordSpell(String jsonParam) {

        ParamModel paramModel = new Gson().fromJson(jsonParam, ParamModel.class);
        String serverUploadHost = getServerUploadHost();
        GradeVoice.INSTANCE.start(
                DeviceUtil.INSTANCE.getUniqueID(app),
                true,
                context,
                new IGradeVoiceCallback() {
                    @Override
                    public void onSpeechToTextFinishCallback(@NotNull String s) {

                    }

                    @Override
                    public void onGradeFinishCallback(@NotNull Grade grade) {

                    }

                    @Override
                    public void onError(@NotNull String s) {
                        ICocosCallback cocosCallBack = getCocosCallback("recordWordSpellCallBack");
                        JSONObject jsonObject = new JSONObject();
                        // The error code is the text before the first underscore, so
                        // "1002_timeout" gives errCode "1002" while message keeps the whole
                        // string; with no underscore the whole string becomes the code.
                        String[] split = s.split("_");
                        String errCode = split[0];
                        try {
                            jsonObject.put("errCode", errCode);
                            jsonObject.put("message", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // cocosCallback hops to the GL thread itself, so this SDK callback may
                        // arrive on any thread.
                        cocosCallBack.cocosCallback(jsonObject.toString());
                    }

                    @Override
                    public void onWordSpellFinishCallback(@NotNull String s) {
                        ICocosCallback cocosCallBack = getCocosCallback("recordWordSpellCallBack");
                        cocosCallBack.cocosCallback(s);
                    }

                    @Override
                    public void onGradeStateChange(@NotNull GradeVoiceState gradeVoiceState) {
                        Log.e("Corin", gradeVoiceState.toString());

                    }
                },
                EvaluationType.RECORD_WORD_SPELL,
                serverUploadHost,
                paramModel.getParams(),
                paramModel.getPronounce());

        return "";
    }

    /**
     * Every stop method makes the same call and stops whatever GradeVoice session is running,
     * whichever start method began it; the parameter is ignored.
     */
    private static String stopWordSpell(String jsonParam) {
        GradeVoice.INSTANCE.stop();
        return "";
    }

    /**
     * Same flow as startWordSpell, but the mode depends on pronounce: null selects
     * RECORD_EVALUATION_UPLOAD and any other value selects RECORD_PHONICS_ASSESSMENT_UPLOAD.
     * Grades and errors both go to recordRealtimeCallBack.
     */
    private static String startRealtimeRecord(String jsonParam) {
        ParamModel paramModel = new Gson().fromJson(jsonParam, ParamModel.class);
        String serverUploadHost = getServerUploadHost();
        GradeVoice.INSTANCE.start(
                DeviceUtil.INSTANCE.getUniqueID(app),
                true,
                context,
                new IGradeVoiceCallback() {
                    @Override
                    public void onSpeechToTextFinishCallback(@NotNull String s) {
                    }

                    @Override
                    public void onWordSpellFinishCallback(@NotNull String s) {

                    }

                    @Override
                    public void onGradeFinishCallback(@NotNull Grade grade) {
                        // The Grade is serialised with Gson, so toJsArgument sees a JSON object
                        // and passes it to script as an object literal, not a quoted string.
                        Gson gson=new Gson();
                        String gradeString= gson.toJson(grade);

                        getCocosCallback("recordRealtimeCallBack").cocosCallback(gradeString);
                    }

                    @Override
                    public void onError(@NotNull String s) {

                        ICocosCallback cocosCallBack = getCocosCallback("recordRealtimeCallBack");
                        JSONObject jsonObject = new JSONObject();
                        String[] split = s.split("_");
                        String errCode = split[0];
                        try {
                            jsonObject.put("errCode", errCode);
                            jsonObject.put("message", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cocosCallBack.cocosCallback(jsonObject.toString());
                    }

                    @Override
                    public void onGradeStateChange(@NotNull GradeVoiceState gradeVoiceState) {
                        Log.e("Corin", gradeVoiceState.toString());

                    }
                },
                paramModel.getPronounce() == null ? EvaluationType.RECORD_EVALUATION_UPLOAD : EvaluationType.RECORD_PHONICS_ASSESSMENT_UPLOAD,
                serverUploadHost,
                paramModel.getParams(),
                paramModel.getPronounce());
        return "";
    }

    private static String stopRealtimeRecord(String jsonParam) {
        GradeVoice.INSTANCE.stop();
        return "";
    }

    /**
     * Plain recording with no ParamModel: only isSpeechToText is read, and only the value 1
     * selects RECORD_SPEECH_TO_TEXT_UPLOAD. A missing key, another number such as 2, or unparsable
     * JSON leaves 0 and gives RECORD_UPLOAD.
     */
    private static String startRecord(String jsonParam) {
        int isSpeechToText = 0;
        try {
            if (new JSONObject(jsonParam).getInt("isSpeechToText") == 1) {
                isSpeechToText = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String serverUploadHost = getServerUploadHost();
        GradeVoice.INSTANCE.start(
                DeviceUtil.INSTANCE.getUniqueID(app),
                false,
                context,
                new IGradeVoiceCallback() {
                    @Override
                    public void onSpeechToTextFinishCallback(@NotNull String s) {
                        // The recognised text is forwarded as is; toJsArgument quotes it unless it
                        // is itself a JSON object or array.
                        ICocosCallback cocosCallBack = getCocosCallback("recordCallBack");
                        cocosCallBack.cocosCallback(s);
                    }

                    @Override
                    public void onWordSpellFinishCallback(@NotNull String s) {

                    }

                    @Override
                    public void onGradeFinishCallback(@NotNull Grade grade) {

                    }

                    @Override
                    public void onError(@NotNull String s) {
                        ICocosCallback cocosCallBack = getCocosCallback("recordCallBack");
                        JSONObject jsonObject = new JSONObject();
                        String[] split = s.split("_");
                        String errCode = split[0];
                        try {
                            jsonObject.put("errCode", errCode);
                            jsonObject.put("message", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cocosCallBack.cocosCallback(jsonObject.toString());
                    }

                    @Override
                    public void onGradeStateChange(@NotNull GradeVoiceState gradeVoiceState) {
                        Log.e("Corin", gradeVoiceState.toString());
                    }
                },
                isSpeechToText != 0 ? EvaluationType.RECORD_SPEECH_TO_TEXT_UPLOAD : EvaluationType.RECORD_UPLOAD,
                serverUploadHost,
                "test"
        );
        return "";
    }

    private static String stopRecord(String jsonParam) {
        GradeVoice.INSTANCE.stop();
        return "";
    }

    /**
     * Mirrors startRealtimeRecord with the second argument false, and sends both grades and errors
     * to testCallBack.
     */
    private static String startTest(String jsonParam) {
        ParamModel paramModel = new Gson().fromJson(jsonParam, ParamModel.class);
        String serverUploadHost = getServerUploadHost();
        GradeVoice.INSTANCE.start(
                DeviceUtil.INSTANCE.getUniqueID(app),
                false,
                context,
                new IGradeVoiceCallback() {
                    @Override
                    public void onSpeechToTextFinishCallback(@NotNull String s) {
                    }

                    @Override
                    public void onGradeStateChange(@NotNull GradeVoiceState gradeVoiceState) {
                        Log.e("Corin", gradeVoiceState.toString());

                    }

                    @Override
                    public void onError(@NotNull String s) {
                        ICocosCallback cocosCallBack = getCocosCallback("testCallBack");
                        JSONObject jsonObject = new JSONObject();
                        String[] split = s.split("_");
                        String errCode = split[0];
                        try {
                            jsonObject.put("errCode", errCode);
                            jsonObject.put("message", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cocosCallBack.cocosCallback(jsonObject.toString());
                    }

                    @Override
                    public void onGradeFinishCallback(@NotNull Grade grade) {
                        Gson gson=new Gson();
                        String gradeString= gson.toJson(grade);

                        getCocosCallback("testCallBack").cocosCallback(gradeString);
                    }

                    @Override
                    public void onWordSpellFinishCallback(@NotNull String s) {

                    }
                },
                paramModel.getPronounce() == null ? EvaluationType.RECORD_EVALUATION_UPLOAD : EvaluationType.RECORD_PHONICS_ASSESSMENT_UPLOAD,
                serverUploadHost,
                paramModel.getParams(),
                paramModel.getPronounce()
        );
        return "";
    }

    private static String stopTest(String jsonParam) {
        GradeVoice.INSTANCE.stop();
        return "";
    }

    /**
     * Opens the handwriting recogniser with the context and the activity; jsonParam is only
     * logged, and each recognition result is forwarded to osmoHandwritingMlkitCallback.
     */
    private static String openOsmoHandwritingMlkit(final String jsonParam) {
        Log.e("Corin", "openOsmoHandwritingMlkit param = " + jsonParam);
        Mlkit.INSTANCE.openMlkit(context, app, new MlkitCallback() {
            @Override
            public void mlkitCallback(String result) {
                Log.e("Corin", "result = " + result);
                getCocosCallback("osmoHandwritingMlkitCallback").cocosCallback(result);
            }
        });
        return "";
    }

    /**
     * The parameter is ignored; this only closes the recogniser opened by
     * openOsmoHandwritingMlkit.
     */
    private static String closeOsmoHandwritingMlkit(final String jsonParam) {
        Mlkit.INSTANCE.closeMlkit();
        return "";
    }

    /**
     * PreviewModel supplies the preview's width, height and x/y position. The TakePic setup runs
     * on the UI thread, and its listener posts each captured file to the current upload host and
     * forwards the server reply to takePictureCallBack.
     */
    private static String openRecognitionCamera(final String jsonParam) {
        final PreviewModel previewModel = new Gson().fromJson(jsonParam, PreviewModel.class);

        final String uploadBaseUrl = getServerUploadHost();
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Upload the captured picture and hand the server reply to JS
                ocrPhoto.init(picturePath -> HttpUtilKt.postPicture(uploadBaseUrl, new File(picturePath),
                                result -> getCocosCallback("takePictureCallBack").cocosCallback(result)),
                        app, previewModel.getWidth(), previewModel.getHeight(), previewModel.getX(), previewModel.getY());
            }
        });

        return "";
    }

    /**
     * Capture only; the resulting file path reaches the listener that openRecognitionCamera
     * registered, so that method has to run first.
     */
    private static String takePicture(final String jsonParam) {

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ocrPhoto.takePicture();
            }
        });

        return "";
    }


    /**
     * Removes the preview set up by openRecognitionCamera, on the UI thread like the other camera
     * calls.
     */
    private static String closeRecognitionCamera(final String jsonParam) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ocrPhoto.removePreview();
            }
        });

        return "";
    }

    /**
     * Expects {"event":..., "type":...} and reports the event with type as its label. If either
     * key is missing, JSONException is printed and no event is sent.
     */
    private static String behaviorToCollectWithParam(String jsonParam) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String event = jsonObject.getString("event");
            String type = jsonObject.getString("type");
            MobclickAgent.onEvent(context, event, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Masks out the screen-size bits; SCREENLAYOUT_SIZE_LARGE and XLARGE compare as greater or
     * equal here, so both count as a tablet.
     */
    private static boolean isTabletDevice(Context activityContext) {
        Configuration config = activityContext.getResources().getConfiguration();
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean isMiTabletDevice(Context activityContext) {
        return isTabletDevice(activityContext) && Build.BRAND.equals("Xiaomi");
    }

    /**
     * Requests user-controlled portrait orientation on the activity; the parameter is only logged.
     */
    private static String onConfigurationPortrait(String jsonParam) {
        Log.e("Talia", "onConfigurationPortrait param = " + jsonParam);
        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        return "";
    }

    private static String onConfigurationLandscape(String jsonParam) {
        Log.e("Talia", "onConfigurationLandscape param = " + jsonParam);
        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        return "";
    }

    /**
     * Returns a new callback for each call, with nothing cached. Evaluation is posted with
     * runOnGLThread because the Cocos script engine runs on the GL thread.
     */
    private static ICocosCallback getCocosCallback(final String jsMethod) {

        return new ICocosCallback() {
            @Override
            public void cocosCallback(final String result) {
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(buildMethodWithParam(jsMethod, result));
                    }
                });
            }
        };

    }

    /**
     * Example: method "testCallBack" with param {"score":90} gives
     * window.air.testCallBack({"score":90}), and an empty param gives window.air.testCallBack().
     */
    private static String buildMethodWithParam(String withMethod, String param) {
        String argument = toJsArgument(param);
        Log.e("Corin", "window.air." + withMethod + "(" + argument + ")");
        return "window.air." + withMethod + "(" + argument + ")";
    }

    /**
     * Returns the text placed between the call's parentheses: empty for null or "", an object or
     * array literal when the whole input is a JSON object or array, otherwise a quoted JSON
     * string.
     */
    private static String toJsArgument(String param) {
        if (param == null || param.isEmpty()) {
            return "";
        }
        try {
            JSONTokener tokener = new JSONTokener(param);
            Object value = tokener.nextValue();
            // nextClean returns 0 only at end of input, so trailing text rejects the literal:
            // "{\"a\":1} x" falls through and is quoted, and "1002_timeout" becomes
            // "\"1002_timeout\"".
            if ((value instanceof JSONObject || value instanceof JSONArray) && tokener.nextClean() == 0) {
                return value.toString();
            }
        } catch (JSONException e) {
            // not a JSON object or array, passed on as a string literal
        }
        return JSONObject.quote(param);
    }

    /**
     * Updates the flags only for this activity's request code. If the result array is short or
     * empty, for example after an interrupted request, the remaining flags keep their previous
     * values.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_I_READ_PERMISSION:
                for (int index = 0; index < grantResults.length; ++index) {
                    if (index == 0) {
                        permissionToRecordAccepted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                    }
                    if (index == 1) {
                        permissionToWriteExternalStorage = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                    }
                    if (index == 2) {
                        isPermissionToReadPhoneState = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                    }
                    if (index == 3) {
                        permissionToReadExternalStorage = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                    }
                    if (index == 4) {
                        permissionToAccessFineLocation = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                    }

                    if (index == 5) {
                        permissionToCamera = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                break;
            default:
                break;
        }

        // The toast appears only when no permission at all is granted; any single grant suppresses
        // it.
        if (!permissionToRecordAccepted && !permissionToWriteExternalStorage && !isPermissionToReadPhoneState
            && !permissionToAccessFineLocation && !permissionToCamera && !permissionToReadExternalStorage) {
            Toast.makeText(this, "如果没给权限部分功能将无法使用哦～", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Permissions are requested first and answered asynchronously through
     * onRequestPermissionsResult. The launch intent is read before the static activity and context
     * references are set, and the SDKs are initialised after them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_I_READ_PERMISSION);

        //禁止手机息屏
        AppActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // The intent has two launch formats: a serialised "params" map whose "middleConfig" map
        // holds bondleUrl, or separate string extras. Both need bondleUrl, because contains is
        // called on it directly.
        if (intent.hasExtra("params")) {
            paramsMap = (HashMap) intent.getSerializableExtra("params");

            HashMap middleConfig = (HashMap) paramsMap.get("middleConfig");
            String bondleUrl = (String) middleConfig.get("bondleUrl");
            isStagingEnv = bondleUrl.contains("staging");
        } else {
            sceneName = intent.getExtras().getString("sceneName");
            version = intent.getExtras().getString("version");
            bondleUrl = intent.getExtras().getString("bondleUrl");
            token = intent.getExtras().getString("token");
            baseUrl = intent.getExtras().getString("baseUrl");
            syllabus_id = intent.getExtras().getString("syllabus_id");
            homework_id = intent.getExtras().getString("homework_id");
            role = intent.getExtras().getString("role");
            isStagingEnv = bondleUrl.contains("staging");
        }

        // From here on the static bridge methods can reach this activity; SDK initialisation below
        // relies on these references.
        context = this;
        app = this;

        Mlkit.INSTANCE.initMlkitContent(app);//初始化
        SDKWrapper.getInstance().init(this);

        GradeVoice.INSTANCE.init(this);

        // A single TakePic per activity creation; a new onCreate replaces the shared instance.
        ocrPhoto = new TakePic();


        // Reads the analytics app key from manifest meta-data, then calls preInit before init. Any
        // failure, such as missing meta-data, is printed and startup continues without analytics.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.getString("UMENG_APPKEY");
            UMConfigure.preInit(context, appKey, null);
            UMConfigure.init(context, appKey, null, UMConfigure.DEVICE_TYPE_PHONE, null);

            UMConfigure.setProcessEvent(true);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        } catch (Exception e) {
            e.printStackTrace();
        }

        printProcessLog();
        mUIHandler = new Handler();
        // Adds the splash over the GL view as an extra content view; it stays until
        // removeLaunchImage is called.
        addContentView(createLaunchImage(), new WindowManager.LayoutParams(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    /**
     * After 10000 ms on the main thread's handler, runs logcat for at most the last 500 lines of
     * this process id and re-logs each line. The finally block destroys the logcat process and
     * closes each stream, ignoring close errors.
     */
    private void printProcessLog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                InputStream mInputStream = null;
                InputStreamReader mInputStreamReader = null;
                BufferedReader mBufferedReader = null;
                try {
                    //打印当前进程下的500条日志
                    Log.e("Corin", "myPid = " + android.os.Process.myPid());
                    process = Runtime.getRuntime().exec("logcat -t 500 " + "--pid=" + android.os.Process.myPid());
                    mInputStream = process.getInputStream();
                    mInputStreamReader = new InputStreamReader(mInputStream);
                    mBufferedReader = new BufferedReader(mInputStreamReader);
                    String line = null;
                    while ((line = mBufferedReader.readLine()) != null) {
                        final String finalLine = line;
                        // Each line is captured in a final local so the posted lambda logs that
                        // line rather than the loop variable.
                        runOnUiThread(() -> Log.e("Corin", "***** line = " + finalLine));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    //关闭IO流
                    if (process!=null){
                        process.destroy();
                    }
                    if (mInputStream != null) {
                        try {
                            mInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (mInputStreamReader != null) {
                        try {
                            mInputStreamReader.close();
                        } catch (IOException e) {
                        }
                    }
                    if (mBufferedReader != null) {
                        try {
                            mBufferedReader.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        }, 10000);
    }

    /**
     * Requests an 8-bit RGBA colour buffer, a 16-bit depth buffer and an 8-bit stencil buffer, and
     * matches the surface to RGBA_8888. Media-overlay z-order places the surface above a normal
     * surface view, and the view is handed to SDKWrapper before it is returned.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setZOrderMediaOverlay(true);

        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    /**
     * SDKWrapper is torn down only when this activity is the task root; otherwise the method
     * returns right after super.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    /**
     * SDKWrapper is notified before super, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    /**
     * Tells script the new orientation with an empty argument, giving for example
     * window.air.configurationLandscapeCallback(); any orientation other than landscape is
     * reported as portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("Talia", "-------------横屏-------------");
            getCocosCallback("configurationLandscapeCallback").cocosCallback("");
        } else {
            Log.i("Talia", "-------------竖屏-------------");
            getCocosCallback("configurationPortraitCallback").cocosCallback("");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * Dispatches on the "name" key: "exit" finishes the activity and returns "", "loadScene" and
     * "loadSceneList" return their JSON. Unknown names and unparsable input also return "".
     */
    public static String cocosWithNativeProtocol(String jsonString) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String whichPurpose = jsonObject.getString("name");
            switch (whichPurpose) {
                case "exit":
                    exitCocosForJS();
                    break;
                case "loadScene":
                    result = loadScene();
                    break;
                case "loadSceneList":
                    result = loadSceneList();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Records the shutdown to analytics, then finishes only this activity; unlike exitApp it
     * leaves the process running.
     */
    public static void exitCocosForJS() {
        MobclickAgent.onKillProcess(context);
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    /**
     * Records the shutdown to analytics, then ends the whole process through the Cocos helper.
     */
    public static String exitApp(final String jsonParam) {
        MobclickAgent.onKillProcess(context);
        Cocos2dxHelper.terminateProcess();
        return "";
    }

    /**
     * Serialises the middleConfig entry of the params map with Gson, so it depends on the "params"
     * launch path.
     */
    public static String getBundleUrlWithSceneName() {
        Gson gson = new Gson();
        return gson.toJson(paramsMap.get("middleConfig"));
    }

    /**
     * Hides the splash and returns the configuration from the separate-extras launch path.
     * org.json's put with a null value removes the key, so extras missing from the intent are
     * omitted from the result.
     */
    public static String loadScene() {

        removeLaunchImage();

        JSONObject cocosMiddleConfig = new JSONObject();
        try {
            cocosMiddleConfig.put("sceneName", sceneName);
            cocosMiddleConfig.put("version", version);
            cocosMiddleConfig.put("bondleUrl", bondleUrl);
            cocosMiddleConfig.put("token", token);
            cocosMiddleConfig.put("baseUrl", baseUrl);

            cocosMiddleConfig.put("syllabus_id", syllabus_id);
            cocosMiddleConfig.put("homework_id", homework_id);
            cocosMiddleConfig.put("role", role);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cocosMiddleConfig.toString();
    }

    /**
     * Hides the splash and returns the "courseware" entry of the params map as JSON; it depends on
     * the "params" launch path.
     */
    public static String loadSceneList() {

        removeLaunchImage();

        Gson gson = new Gson();
        return gson.toJson(paramsMap.get("courseware"));
    }

    private static String syllabus_id;
    private static String homework_id;

    /**
     * Blocking GET with 5-second connect and read timeouts that returns the body only on HTTP 200.
     * A non-200 status throws NetworkErrorException into the same catch as I/O errors, so every
     * failure is printed and null is returned; the connection is always disconnected.
     */
    private static String get(String url) {

        HttpURLConnection urlConnection = null;

        String result = null;

        try {
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = getStringFromInputStream(urlConnection.getInputStream());
            } else {
                throw new NetworkErrorException("response status is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    //把网络请求返回的数据流解析成字符串
    private static String getStringFromInputStream(InputStream is)
            throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes the input. The
        // text is decoded with the platform's default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        //将InputStream中的数据写入ByteArrayOutputStream
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        String html = baos.toString();
        baos.close();

        return html;
    }
}
