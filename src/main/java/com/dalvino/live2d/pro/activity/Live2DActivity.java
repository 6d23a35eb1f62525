/*
 * Main screen: hosts the model render view from Live2DManager in a frame container, with a toolbar
 * of buttons handled by a single throttled onClick. Camera mode puts a CameraPreview behind the
 * model. startCamera and stopCamera move the control panel and toolbar, swap the preview in or out
 * and resize the container, and cameraMode tracks which state is active. Capture hands a
 * PictureCaptureCallback to the manager's screenshot listener. Package-visible methods such as
 * playShutterSound and resetLayout let helper listener classes act on this screen. The two apply
 * buttons store the current selection under "pref" or "pref_desktop" and broadcast an update.
 */
package com.dalvino.live2d.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvino.live2d.manager.CharacterSelection;
import com.dalvino.live2d.manager.CharacterSettings;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Live2DManager;
import com.dalvino.live2d.manager.SettingsStore;
import com.dalvino.live2d.model.AppConfig;
import com.dalvino.live2d.model.DefaultRenderView;
import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.fragment.AdjustDialogFragment;
import com.dalvino.live2d.pro.view.CameraPreview;
import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.CameraHelper;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.Throttle;
import com.umeng.message.PushAgent;

public class Live2DActivity extends Activity implements View.OnClickListener {
    //---- Static  ----
    private static Activity instance = null;

    //---- Variables ----
    Live2DManager modelManager;

    private Resources resources;

    // Area of screen
    private FrameLayout modelContainer;
    private LinearLayout toolbar;

    private RelativeLayout controlPanel;
    FrameLayout overlay;
    private TextView infoText;
    private Button cameraButton;
    Button captureButton;

    // The dialog opened by the adjust button on the main screen
    private AdjustDialogFragment adjustDialog;

    /**
     * True from a successful startCamera until stopCamera; it decides the back button behaviour,
     * the camera button toggle and which layout resetLayout applies.
     */
    private boolean cameraMode;

    private CameraHelper cameraHelper;

    /**
     * A single MediaActionSound is kept for the activity's life and reused on every shutter.
     */
    private MediaActionSound shutterSound = new MediaActionSound();

    /**
     * Constructor
     */
    public Live2DActivity() {
        super();

        // The static field holds the most recently constructed instance; finishActivity acts on
        // that one.
        instance = this;
        if (AppConfig.DEBUG) {
            Log.d("", "==============================================\n");
            Log.d("", "   Live2D Sample  \n");
            Log.d("", "==============================================\n");
        }
    }

    /**
     * Finish the Activity
     */
    private static void finishActivity() {
        instance.finish();
    }


    /**
     * Perform initialization action when the Activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Live2DApplication.getInstance().registerActivity(this);

        setContentView(R.layout.activity_live2d);

        resources = getResources();

        // Create Model Manager
        modelManager = new Live2DManager(this);

        modelManager.requestPrefReload();

        initViews();

        com.umeng.update.UmengUpdateAgent.update(this);
        com.umeng.update.UmengUpdateAgent.backgroundCheck();

        PushAgent.getInstance(this).enable();
        PushAgent.getInstance(this).onAppStart();

        cameraHelper = CameraHelper.getInstance();
    }

    private void initViews() {
        // The render view is added at index 0; in camera mode the preview is inserted before it,
        // so the model draws above the camera image.
        DefaultRenderView modelRenderView = (DefaultRenderView) modelManager.attachView(null, this, 0);
        modelContainer = (FrameLayout) findViewById(R.id.model);
        modelContainer.addView(modelRenderView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adjustDialog = new AdjustDialogFragment();

        initControls();
    }

    private void initControls() {
        findViewById(R.id.btn_news).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_adjust).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_desktop).setOnClickListener(this);
        findViewById(R.id.btn_action).setOnClickListener(this);

        captureButton = (Button) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        cameraButton = (Button) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this);

        findViewById(R.id.btn_action).setOnLongClickListener(new Live2DLongClickListener(this));

        controlPanel = (RelativeLayout) findViewById(R.id.control_panel);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        // hide the control panel below the screen (71dp)
        controlPanel.setTranslationY(71.0F * getResources().getDisplayMetrics().density);

        overlay = (FrameLayout) findViewById(R.id.overlay);
        // Stays hidden until showOverlay makes it visible for the shutter flash.
        overlay.setVisibility(View.GONE);

        infoText = (TextView) findViewById(R.id.info);
        infoText.setOnClickListener(this);

    }


    private void showToast(final int resId) {
        Toast.makeText(this, resources.getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // The model manager is resumed before super.onResume, mirroring onPause, where it is
        // paused before super.onPause.
        modelManager.onResume();

        super.onResume();

        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        modelManager.onPause();

        super.onPause();

        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Perform cleanup when Activity End
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Live2DApplication.getInstance().unregisterActivity(this);
        // Releases any camera still held by the shared CameraHelper if the activity ends while in
        // camera mode.
        cameraHelper.release();
    }

    @Override
    public void onBackPressed() {
        // avoid exit by mistake
        // if back button pressed during camera mode, then just stop mode, do not really stop
        if (cameraMode) {
            stopCamera();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A click that arrives while Throttle reports the medium interval has not passed is
        // dropped entirely, whatever the button.
        if (!Throttle.isWithinMediumInterval()) {
            switch (v.getId()) {
                case R.id.btn_news:
                    showNewsDialog();
                    break;
                case R.id.btn_setting:
                    startActivity(new Intent(this, OptionActivity.class));
                    break;
                case R.id.btn_adjust:
                    adjustDialog.show(getFragmentManager(), "adjust");
                    break;
                case R.id.btn_exit:
                    // The selection is saved before the broadcast, so receivers of
                    // "action_live2d_update" read the new values.
                    applyPreference("pref");
                    showToast(R.string.info_apply_desktop);
                    sendBroadcast(new Intent("action_live2d_update"));
                    break;
                case R.id.btn_desktop:
                    applyPreference("pref_desktop");
                    showToast(R.string.info_apply_homescreen);
                    sendBroadcast(new Intent("action_desktop_update"));
                    break;
                case R.id.btn_action:
                    // When hasExpressions returns false, only the loading toast is shown.
                    if (modelManager.hasExpressions()) {
                        modelManager.nextExpression();
                    } else {
                        showToast(R.string.info_model_loading);
                    }
                    break;
                case R.id.btn_camera:
                    if (!cameraMode) {
                        startCamera();
                    } else {
                        stopCamera();
                    }
                    break;
                case R.id.btn_capture:
                    capture();
                    break;
                case R.id.info:
                    // Tapping the info text, which shows the ratio label in camera mode, opens the
                    // ratio picker; RatioPickedListener gets the choice.
                    cameraHelper.showRatioDialog(this, new RatioPickedListener(this));
                default:
                    break;
            }
        }
    }

    private void showNewsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        WebView webView = new WebView(this);
        // The WebView is placed in the dialog first, and the page is loaded after the dialog is
        // shown.
        dialog.setTitle("消息").setView(webView).setNegativeButton("关闭", null).create().show();
        webView.loadUrl("http://www.studio.example/news.html");
    }

    private void stopCamera() {
        // Slides the panel down to its measured height minus one pixel and brings the toolbar back
        // to x 0, undoing startCamera.
        controlPanel.animate().translationY(controlPanel.getMeasuredHeight() - 1);
        toolbar.animate().translationX(0);
        modelManager.setMode(0);
        DataManager.getInstance().applyBackground(true);

        // Index 0 holds the CameraPreview that startCamera inserted, so removing it leaves the
        // render view alone in the container.
        modelContainer.removeViewAt(0);
        ViewGroup.LayoutParams params = modelContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        modelContainer.setLayoutParams(params);

        // The flag is cleared only after the camera is released and the layout restored.
        cameraHelper.release();
        cameraMode = false;
        cameraButton.setBackgroundResource(R.drawable.camera_resume);
    }

    private void startCamera() {
        Camera camera = cameraHelper.openCamera();
        // With no camera, nothing has changed yet, so cameraMode stays false and the screen stays
        // as it was.
        if (camera == null) {
            AppUtils.showToast(this, "无法开启相机");
            return;
        }

        controlPanel.animate().translationY(0);
        // Moves the toolbar right by its own width, e.g. 120 px wide moves it 120 px, sliding it
        // off the right edge.
        toolbar.animate().translationX(toolbar.getMeasuredWidth());
        modelManager.setMode(3);
        DataManager.getInstance().applyBackground(true);

        CameraPreview cameraPreview = new CameraPreview(this, camera);
        // Inserted at index 0, ahead of the render view, so the preview is drawn beneath the
        // model.
        modelContainer.addView(cameraPreview, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Shrinks the container from full size to the camera surface size chosen by CameraHelper.
        updateLayout();

        cameraMode = true;
        cameraButton.setBackgroundResource(R.drawable.camera_pause);

        modelManager.getEventManager().reset();
    }

    final void updateLayout() {
        // The label and the size both come from CameraHelper, so after a new ratio is picked,
        // calling this again keeps them in step.
        infoText.setText(cameraHelper.getRatioLabel());
        ViewGroup.LayoutParams params = modelContainer.getLayoutParams();
        Point point = cameraHelper.getSurfaceSize();
        params.width = point.x;
        params.height = point.y;
        modelContainer.setLayoutParams(params);
    }

    /**
     * Lays the model container out again as the screen has it: the camera surface size in camera
     * mode, full size otherwise.
     */
    final void resetLayout() {
        if (cameraMode) {
            updateLayout();
            return;
        }
        ViewGroup.LayoutParams params = modelContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        modelContainer.setLayoutParams(params);
    }

    /**
     * The shutter moment: the click, the white flash of the overlay and the model's "shot" event.
     */
    final void playShutterSound() {
        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        showOverlay(300);
        modelManager.getEventManager().onShot();
    }

    private void showOverlay(int duration) {
        overlay.setVisibility(View.VISIBLE);
        // The animator changes no property, so it only times the duration in milliseconds before
        // HideAnimationListener receives its callbacks.
        overlay.animate().setDuration(duration).setListener(new HideAnimationListener(this)).start();
    }

    /**
     * Begin the capture in camera mode; needs the external storage to be available.
     */
    private void capture() {
        // The storage check comes first, so no camera work starts when the external storage cannot
        // be read.
        if (!FileLoader.isReadable(Environment.getExternalStorageDirectory())) {
            AppUtils.showToast(this, "外部存储不可用");
            return;
        }
        Camera camera = CameraHelper.getInstance().openCamera();
        // Outside camera mode, or with no camera, the method returns silently and the button stays
        // enabled.
        if (cameraMode && camera != null) {
            // Disabled until the photo is saved, so a second tap cannot start another capture
            // while one is pending.
            captureButton.setEnabled(false);
            // The capture continues when the model manager calls this screenshot listener, which
            // is given the opened camera.
            modelManager.setScreenshotListener(new PictureCaptureCallback(this, camera));
        }
    }

    /**
     * Store the current character selection and its settings under the given key,
     * reporting an analytics event when the selection stored there changes.
     *
     * @param key storage key of the selection
     */
    private void applyPreference(String key) {
        DataManager manager = DataManager.getInstance();

        // The selection and pose come from the in-memory DataManager state, not from storage.
        final CharacterSelection currentChoice = manager.createSelection();
        final CharacterSettings currentSettings = manager.createPose(currentChoice.characterId);

        final CharacterSelection newChoice = SettingsStore.loadCharacterSelection(this, key);
        // The analytics event fires only when the character or costume differs from what is stored
        // under this key. Its label is the character name, " : " and the costume file, e.g. "Name
        // : costume.json".
        if (newChoice.characterId != currentChoice.characterId
                || newChoice.costumeId != currentChoice.costumeId) {
            com.umeng.analytics.MobclickAgent.onEvent(this, key, manager.getSelectedCharacter().name + " : " + manager.getSelectedCostumeFile());
        }

        // Both saves happen whether or not the selection changed. The settings are keyed by
        // character id, not by key, so both apply buttons share them.
        SettingsStore.saveCharacterSelection(this, key, currentChoice);
        SettingsStore.saveCharacterPrefs(currentSettings, currentChoice.characterId, this);
    }
}
