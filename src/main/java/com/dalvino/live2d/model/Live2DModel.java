/*
 * Loads a Live2D model from a zip expansion file and animates and draws it each frame. loadModel
 * opens the zip, parses the model setting, and loads the model data, textures, expressions,
 * physics, pose, layout and initial parameters in that order, then stores the default position and
 * scale in the DataManager singleton. update() rebuilds the parameters every frame from the base
 * saved at load time and adds motion, drag, sway, breath, tilt, physics, lip sync and pose. draw()
 * reads the Transform fetched from DataManager at construction and fades opacity in or out.
 * startMotion fills the shared PlaybackState, which the version handler may change, and playMotion
 * loads that motion from the zip and starts it with or without a voice. Motion files that fail to
 * load are kept in pendingMotions so they are not tried again until the next successful load.
 */
package com.dalvino.live2d.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Live2DAssetLoader;
import com.dalvino.live2d.manager.Transform;
import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.version.model.ModelFactory;
import com.dalvino.live2d.version.model.ModelLoader;
import com.dalvino.live2d.version.model.PlaybackState;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.framework.PlatformManager;
import jp.telvifen.motion.Motion;
import jp.telvifen.utils.android.BufferUtil;
import jp.telvifen.utils.android.LoadUtil;
import jp.telvifen.utils.android.ModelSetting;
import jp.telvifen.utils.android.ModelSettingJson;
import jp.telvifen.utils.android.OffscreenImage;
import jp.telvifen.utils.android.SoundUtil;

/**
 * runtimeModel, motionManager, expressionManager, expressions, motions, modelMatrix, opacity,
 * opacityStep, dragX, dragY, tilt, lipSync and lipSyncValue are not declared here and come from
 * BaseModel.
 */
public final class Live2DModel extends jp.telvifen.framework.BaseModel
{
	///////////////////////////////////////////
	///Properties
	
	public String tag = "LAppModel ";
    /**
     * Comes from ModelFactory in loadModel and may be null. Every use checks for null and falls
     * back to the plain setting: parsing, transform adjustment, lip sync, motion selection and the
     * hit-box choice.
     */
    private ModelLoader versionHandler;
    /**
     * The Transform that DataManager returns at construction. loadModel writes the default offset
     * and scale into it, and draw() copies it into modelMatrix every frame.
     */
    private Transform layoutInfo;
	/**
	 * The setting path up to and including its last '/'. Every asset path is built as modelDir
	 * plus a relative name, e.g. "chars/a/model.json" gives "chars/a/", and a path with no slash
	 * gives "".
	 */
	private String modelDir;
    /**
     * Null until loadModel parses a setting. Most methods use it without a null check, so they
     * need a successful load first. isPointInArea is the exception.
     */
    private ModelSetting modelSetting = null;

	/**
	 * Released through SoundUtil by releaseModel and releaseSound.
	 */
	MediaPlayer mediaPlayer;

    /**
     * Both buffers are static and shared by all instances. BufferUtil.setupFloatBuffer fills them
     * when hit-area outlines are drawn.
     */
    static FloatBuffer vertexBuffer = null;
    static FloatBuffer colorBuffer = null;

	/**
	 * Relative motion file names whose load failed. playMotion checks this list before loading and
	 * skips a match. A successful loadModel clears it.
	 */
	private ArrayList<String> pendingMotions;
    /**
     * Kept from loadModel so that playMotion can show the serif as a Toast.
     */
    private Context appContext;
    /**
     * Opened in loadModel. It is handed to the asset loader, and playMotion reads voice files from
     * it.
     */
    private ZipResourceFile expansionZipFile = null;
    /**
     * The zip path from the last loadModel call. startMotion checks it is still readable before
     * every motion, including idle motions.
     */
    private String zipFileName = null;
    /**
     * The name of the expression set last. setExpression sets it only for a known name,
     * setExpressionIndex(-1) clears it, and getExpressionIndex derives its index from it.
     */
    private String expressionName = null;
	///////////////////////////////////////////
	///Constructor, releasing and loading
	
	public Live2DModel() {
		super();

        // Turns on motion manager debug logging only when AppConfig.DEBUG_LOG is set.
        if(AppConfig.DEBUG_LOG){
            motionManager.enableDebugLog();
        }
        // A LinkedHashMap keeps expressions in load order, so the index-based setExpressionIndex,
        // nextExpression and getExpressionIndex all refer to the order of the setting's expression
        // list.
        expressions = new LinkedHashMap<>();
        // Fetched only here, once per instance. loadModel and draw() both work on this same object
        // afterwards.
        layoutInfo = DataManager.getInstance().getCurrentTransform();
        pendingMotions = new ArrayList<String>();
    }
		
    //release model and the sound
    public final void releaseModel() {
        // The sound is released only when a model was loaded. releaseSound releases it on its own.
        if(runtimeModel != null){
            runtimeModel.release();
            SoundUtil.release(mediaPlayer);
        }
    }

    public final void releaseSound(){
        SoundUtil.release(mediaPlayer);
    }

    /**
     * Returns true only when the zip, the setting and the model file all load. An empty path, an
     * unreadable zip, a failed zip open, a failed setting parse or an empty model file name all
     * give false. An exception from model or texture loading returns false at once, with loading
     * left true and loaded false. On success loading becomes false and loaded true.
     */
    public final boolean loadModel(GL10 gl, Context context, String filepath, String modelSettingPath, String versionTag){
    	long start = System.currentTimeMillis();
        boolean result = true;
        appContext = context;
        loading = true;
        loaded = false;
        zipFileName = filepath;
        // TextUtils.isEmpty treats both null and "" as missing.
        if(TextUtils.isEmpty(filepath) || TextUtils.isEmpty(modelSettingPath)){
            AppUtils.logError("Error: zipFileName or modelSettingPath is null");
            result = false;
        } else if(!FileLoader.isReadablePath(filepath)){
            result = false;
        } else {
            modelDir = modelSettingPath.substring(0, modelSettingPath.lastIndexOf("/") + 1);

            try {
                expansionZipFile = new ZipResourceFile(filepath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The field is still null here when the ZipResourceFile constructor threw and no
            // earlier load had set it.
            if (expansionZipFile == null) {
                AppUtils.logError("load zip file error: " + filepath);
                result = false;
            } else {
                ModelFactory mf = ModelFactory.getInstance();
                // The factory may return null. Parsing, transform adjustment and lip sync below
                // then use only the setting's own values.
                versionHandler = mf.create(versionTag, modelDir, expansionZipFile);
                // The platform loader gets the GL context and the zip before loadModelData and
                // loadTexture run further down.
                Live2DAssetLoader assetLoader = (Live2DAssetLoader)PlatformManager.getPlatformLoader();
                assetLoader.setGl(gl);
                assetLoader.setExpansionFile(expansionZipFile);

                if (AppConfig.DEBUG_LOG) Log.d(tag, "json読み込み : " + modelSettingPath);
                try {
                    // With no stream, parsing is skipped and the modelSetting check below decides
                    // whether the load fails.
                    InputStream in = FileLoader.openExpansionEntry(expansionZipFile, modelSettingPath, false);
                    if (in != null) {
                        // Without a version handler the setting is parsed as plain
                        // ModelSettingJson. The stream is closed even when parsing throws.
                        try {
                            modelSetting = versionHandler == null ? new ModelSettingJson(in) : versionHandler.parseSetting(in);
                        } finally {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(modelSetting == null){
                    AppUtils.logError("load modelSetting failed: " + modelSettingPath);
                    result = false;
                } else {
                    // The model name is appended to tag again on every load that has one.
                    if (modelSetting.getModelName() != null) tag += modelSetting.getModelName();
                    // モデル読み込み
                    if (AppConfig.DEBUG_LOG) Log.d(tag, "モデルを読み込みます");

                    String modelFilePath = modelSetting.getModelFile();
                    // An empty model file name skips all asset loading, and the method returns
                    // false.
                    if (!TextUtils.isEmpty(modelFilePath)) {
                        // Live2D Model Load
                        try {
                            loadModelData(modelDir + modelFilePath);

                            // Load texture
                            String textureFiles[] = modelSetting.getTextureFiles();
                            // Each texture is loaded under its position in the setting's texture
                            // list, so index 0 is the first file listed.
                            for (int i = 0; i<textureFiles.length; i++) {
                                loadTexture(i, modelDir + textureFiles[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }

                        // Load expression
                        String exNames[] = modelSetting.getExpressionNames();
                        String exFiles[] = modelSetting.getExpressionFiles();
                        // Names and files are paired by position, and the loop is bounded by the
                        // file count. Expressions enter the map in this order, which sets their
                        // indices.
                        for (int i = 0; i < exFiles.length; i++) {
                            loadExpression(exNames[i], modelDir + exFiles[i]);
                        }

                        // Load physics
                        String physicsFile = modelSetting.getPhysicsFile();
                        if (!TextUtils.isEmpty(physicsFile)) {
                            loadPhysics(modelDir + physicsFile);
                        }

                        // Load pose settings
                        String poseFile = modelSetting.getPoseFile();
                        if (!TextUtils.isEmpty(poseFile)) {
                            loadPose(modelDir + poseFile);
                        }

                        // Layout calculation
                        HashMap<String, Float> map = new HashMap<String, Float>();
                        // The keys are applied in this order. "x" and "left" both call setLeft,
                        // and "y" and "top" both call setTop, so when both keys of a pair are
                        // present the later one ("left" or "top") wins. Width and height are set
                        // before any position key.
                        if (modelSetting.getLayout(map)) {
                            if (map.get("width") != null) modelMatrix.setWidth(map.get("width"));
                            if (map.get("height") != null) modelMatrix.setHeight(map.get("height"));
                            if (map.get("x") != null) modelMatrix.setLeft(map.get("x"));
                            if (map.get("y") != null) modelMatrix.setTop(map.get("y"));
                            if (map.get("center_x") != null) modelMatrix.setCenterX(map.get("center_x"));
                            if (map.get("center_y") != null) modelMatrix.setCenterY(map.get("center_y"));
                            if (map.get("top") != null) modelMatrix.setTop(map.get("top"));
                            if (map.get("bottom") != null) modelMatrix.setBottom(map.get("bottom"));
                            if (map.get("left") != null) modelMatrix.setLeft(map.get("left"));
                            if (map.get("right") != null) modelMatrix.setRight(map.get("right"));
                        }

                        //Default parameters and parts visibility
                        for (int j = 0; j < modelSetting.getInitParamNum(); j++) {
                            String id = modelSetting.getInitParamID(j);
                            float parameterValue = modelSetting.getInitParamValue(j);
                            runtimeModel.setParamFloat(id, parameterValue);
                        }

                        for (int j = 0; j < modelSetting.getInitPartsVisibleNum(); j++) {
                            String id = modelSetting.getInitPartsVisibleID(j);
                            float partOpacity = modelSetting.getInitPartsVisibleValue(j);
                            runtimeModel.setPartsOpacity(id, partOpacity);
                        }

                        // A new EyeBlink is made on each load. update() uses it only in frames
                        // where no motion changes the parameters.
                        eyeBlink = new jp.telvifen.framework.EyeBlink();

                        // Postioning
                        layoutInfo.offsetX = (int) (modelMatrix.getCenterX() * 100) / 100.0f;
                        layoutInfo.offsetY = (int) (modelMatrix.getCenterY() * 100) / 100.0f;
                        // The model width is used as the scale, and draw() later sets the width
                        // back from it.
                        layoutInfo.scale = modelMatrix.getWidth();

                        if (versionHandler != null) {
                            versionHandler.adjustTransform(layoutInfo);
                        }
                        // Stores the default after any handler adjustment, so it matches what
                        // layoutInfo now holds.
                        DataManager.getInstance().setDefaultTransform(layoutInfo.offsetX, layoutInfo.offsetY, layoutInfo.scale);

                        // Saves the initial parameters as the base state. update() restores it
                        // with loadParam at the start of each frame.
                        runtimeModel.saveParam();
                        // When a version handler exists, its lipSync result replaces the
                        // setting's value. This flag alone gates the mouth parameter in update().
                        lipSync = modelSetting.lipSync();
                        if(versionHandler != null){
                            lipSync = versionHandler.lipSync();
                        }

                        // Clear the motions that failed to load
                        pendingMotions.clear();

                        // The two flags are set only on this success path. Every other path keeps
                        // loading true.
                        loading = false;
                        loaded = true;
                        long finish = System.currentTimeMillis();
                        long elapsed = finish - start;
                        // The load time is logged through Log.e whether or not debug logging is
                        // on.
                        Log.e(tag, "Time: "+ elapsed + "ms");
                    } else {
                        result = false;
                    }
                }
            }
        }
	    return result;
	}

    /**
     * Loads each motion of a group and stores it in motions under its relative file name, so a
     * file listed in two groups ends up as one entry. Fade times come from the setting for that
     * group and index.
     */
    private void loadMotionGroup(String name){
        int max = modelSetting.getMotionNum(name);
        for(int i = 0; i < max; ++i){
            String mfile = modelSetting.getMotionFile(name, i);
            String motionPath = modelDir + mfile;
            Motion motion = loadMotion(mfile, motionPath);
            motion.setFadeIn(modelSetting.getMotionFadeIn(name, i));
            motion.setFadeOut(modelSetting.getMotionFadeOut(name, i));
            motions.put(mfile, motion);
        }
    }

    /**
     * モデルの更新処理。モデルのパラメータを決定する。
     */
    public final void update() {
        // Without a runtime model the frame is skipped, and nothing else in update() runs.
        if (runtimeModel == null) {
            if (AppConfig.DEBUG_LOG) Log.d(tag, "モデルデータがないので更新できません");
            return;
        }

        // Milliseconds since startTime, turned into radians per second, so sin(time_sec / T) repeats
        // every T seconds. For example, T = 6.5345 gives one sway cycle about every 6.5 s.
        double time_sec = (jp.telvifen.util.TimeUtil.now() - startTime) / 1000.0 * 2.0 * Math.PI;

        // Idle motion
        if (motionManager.isFinished()) {
            startMotion("idle", 1, false, false);
        }

        // Restores the parameters from the last saveParam. Values added after the saveParam below,
        // such as expression, drag, sway, breath, tilt, physics, lip sync and pose, are discarded
        // at the start of the next frame, so they do not pile up.
        runtimeModel.loadParam();

        // Motions
        if(!motionManager.updateParam(runtimeModel))
            eyeBlink.updateParam(runtimeModel);

        // Stores the motion output as the base for the next frame, before the per-frame additions
        // below are applied.
        runtimeModel.saveParam();

        // Expression
        if (expressionManager != null) {
            expressionManager.updateParam(runtimeModel);
        }

        // Drag adds to the head angles. For dragX = 0.5 and dragY = 0.5, ANGLE_X gets +15, ANGLE_Y
        // gets +15 and ANGLE_Z gets 0.5 × 0.5 × -30 = -7.5.
        runtimeModel.addToParamFloat("PARAM_ANGLE_X", 30 * dragX, 1);
        runtimeModel.addToParamFloat("PARAM_ANGLE_Y", 30 * dragY, 1);
        runtimeModel.addToParamFloat("PARAM_ANGLE_Z", dragX * dragY * -30, 1);
        // The body turns a third as far as the head, so dragX = 0.5 gives +5. The eyeballs take
        // the drag values unscaled.
        runtimeModel.addToParamFloat("PARAM_BODY_ANGLE_X", 10 * dragX, 1);
        runtimeModel.addToParamFloat("PARAM_EYE_BALL_X", dragX, 1);
        runtimeModel.addToParamFloat("PARAM_EYE_BALL_Y", dragY, 1);
        // Idle sway with amplitudes of 15, 8, 10 and 4, each on its own period so the axes drift
        // out of step with each other.
        runtimeModel.addToParamFloat("PARAM_ANGLE_X", (float) (15 * Math.sin(time_sec / 6.5345)), 0.5f);	// ガタつき
        runtimeModel.addToParamFloat("PARAM_ANGLE_Y", (float) (8  * Math.sin(time_sec / 3.5345)), 0.5f);	// ガタつき
        runtimeModel.addToParamFloat("PARAM_ANGLE_Z", (float) (10 * Math.sin(time_sec / 5.5345)), 0.5f);	// ガタつき
        runtimeModel.addToParamFloat("PARAM_BODY_ANGLE_X", (float) (4  * Math.sin(time_sec / 15.5345)), 0.5f);	// ガタつき
        // Breath is set rather than added, and 0.5 + 0.5·sin keeps it between 0 and 1.
        runtimeModel.setParamFloat("PARAM_BREATH",  (float) (0.5 + 0.5 * Math.sin(time_sec / 3.2345)), 1);	// 呼吸など

        // Device tilt is scaled by 90, so tilt = 0.1 adds 9 to ANGLE_Z with weight 0.5.
        runtimeModel.addToParamFloat("PARAM_ANGLE_Z", tilt * 90, 0.5f);

        if (physics != null) {
            physics.updateParam(runtimeModel);
        }

        // The mouth follows lipSyncValue only while the lipSync flag from loadModel is true.
        if (lipSync) {
            runtimeModel.setParamFloat("PARAM_MOUTH_OPEN_Y", lipSyncValue, 0.8f);
        }
        if (pose != null) {
            pose.updateParam(runtimeModel);
        }

        // Runs after every parameter for the frame has been written, so the model reflects all of
        // them.
        runtimeModel.update();
    }

    /**
     * For each hit area whose ID resolves to draw data, draws its axis-aligned bounding box as a
     * red line at half alpha. Texturing is switched off for the outline and switched back on
     * afterwards.
     */
    private void drawHitAreas(GL10 gl){
        gl.glDisable(GL10.GL_TEXTURE_2D);//using color only
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);//color only
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        gl.glPushMatrix();
        gl.glMultMatrixf(modelMatrix.getArray(), 0);//apply model matrix

        // Hit areas whose ID has no draw data (index below 0) are skipped.
        int j = modelSetting.getHitAreasNum();

        for(int i = 0; i < j; ++i){
            String areaname = modelSetting.getHitAreaID(i);
            int did = runtimeModel.getDrawDataIndex(areaname);
            if(did >= 0){

                float[] p = runtimeModel.getDrawDataPoints(did);

                // Min starts at the canvas size and max at 0, so the box is clipped to the canvas.
                // For example, if every x is above the canvas width, minX stays at the canvas
                // width.
                float minX = runtimeModel.getCanvasWidth();
                float maxX = 0;
                float minY = runtimeModel.getCanvasHeight();
                float maxY = 0;

                // Points are stored as x,y pairs, so k steps by 2.
                for(int k = 0; k < p.length; k+=2){
                    float x = p[k],
                            y = p[k+1];
                    if(x < minX) minX = x;
                    if(x > maxX) maxX = x;

                    if(y < minY) minY = y;
                    if(y > maxY) maxY = y;
                }

                // Five vertices: the first corner is repeated so that GL_LINE_STRIP closes the
                // rectangle.
                float [] vertsArray = {
                        minX, minY,
                        maxX, minY,
                        maxX, maxY,
                        minX, maxY,
                        minX, minY//for 'line strip'
                };

                float [] colArray = { //Colors for vertices in RGBA format.
                        1.0f , 0, 0, 0.5f,
                        1.0f , 0, 0, 0.5f,
                        1.0f , 0, 0, 0.5f,
                        1.0f , 0, 0, 0.5f,
                        1.0f , 0, 0, 0.5f
                };

                gl.glLineWidth(5);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, BufferUtil.setupFloatBuffer(vertexBuffer, vertsArray));
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, BufferUtil.setupFloatBuffer(colorBuffer, colArray));
                gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 5);
            }
        }

        // Leaves texturing and texture coordinates enabled and the color array disabled, whatever
        // the state was before the call.
        gl.glPopMatrix();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    public final void startMotion(String motionTitle, int priority, boolean enableVoice, boolean showSerif){
        // Logs and returns when the zip from the last loadModel call is not readable.
        if(!FileLoader.isReadablePath(zipFileName)){
            Log.e("Live2DViewerEX Pro", "Can't load motion file since it's not available: " + zipFileName);
            return;
        }

        // The playback state is a shared instance; getInstance resets it to its defaults.
        PlaybackState state = PlaybackState.getInstance();
        state.motionGroup = motionTitle;
        state.voiceEnabled = enableVoice;
        state.showSerif = showSerif;
        // When there is no handler, or applyState returns false, the motion index and voice are
        // chosen here from the setting.
        if(versionHandler == null || !versionHandler.applyState(state)){
            int max = modelSetting.getMotionNum(state.motionGroup);
            // An empty or unknown group makes this a no-op.
            if(max == 0) return;
            // Picks a uniform index in 0 to max - 1. For example, max = 3 gives 0, 1 or 2.
            state.motionIndex = (int)(Math.random() * max);

            if(state.voiceEnabled){
                String sound = modelSetting.getMotionSound(state.motionGroup, state.motionIndex);
                if(!AppUtils.isNullOrEmpty(sound)){
                    // A voice path is set only when voice is enabled and the setting gives a
                    // non-empty sound for the chosen motion.
                    state.voicePath = modelDir + sound;
                }
            }
        }
        Log.e("Live2DViewerEX Pro", "Event:"+ motionTitle +" Motion set " +
        " motion:"+state.motionIndex+" motion name:"+state.motionFile+" exp:"+ state.expressionIndex +
        " exp name:"+state.expressionName+" voice:"+state.voicePath);
        // The log line above is written with Log.e on every call, whether or not debug logging is
        // on.
        playMotion(state, priority);
    }

    /**
     * Loads and starts the motion described by state. An explicit motionFile takes precedence over
     * the group and index lookup.
     */
    private void playMotion(PlaybackState state, int priority){
        String filePath;
        if(state.motionFile != null)
            filePath = state.motionFile;
        else
            filePath = modelSetting.getMotionFile(state.motionGroup, state.motionIndex);
        // An empty or missing file name ends the call before any priority is reserved.
        if(TextUtils.isEmpty(filePath)){
            if (AppConfig.DEBUG_LOG) Log.d(tag, "モーション名が無効です");
            return;
        }
        // Skip motions that already failed to load
        boolean failed = false;
        // Exact string match against the recorded failures. A listed file is skipped silently.
        for(String fname : pendingMotions){
            if(filePath.equals(fname)){
                failed = true;
                break;
            }
        }

        if(!failed){
            // Priority 3 always proceeds. Other priorities go ahead only if the motion manager
            // accepts the reservation.
            if(priority == 3){
                motionManager.setReservePriority(priority);
            } else if(!motionManager.reserveMotion(priority)){
                if (AppConfig.DEBUG_LOG) Log.d(tag, "再生予約があるか再生中のモーションがあるので再生しません");
                return;
            }

            // Motion file names are relative to the model directory.
            String path = modelDir + filePath;
            Motion motion = null;
            try {
                // OutOfMemoryError is caught, leaving motion null, so the failure branch below
                // handles it like any other load failure.
                motion = loadMotion(null, path);
            } catch (OutOfMemoryError e) {
                AppUtils.logError("Error: load motion out of memory: " + path);
            }

            // A missing or zero-length motion counts as a failure. Resetting the reserve priority
            // to 0 frees the reservation made above, and the file is recorded so it is not
            // retried.
            if (motion == null || motion.getDuration() == 0) {
                Log.w(tag, "モーションの読み込みに失敗しました。");
                motionManager.setReservePriority(0);
                pendingMotions.add(filePath);
                return;
            }

            // A positive fade time in the state wins. Zero or less falls back to the setting, e.g.
            // fadeInMillis = 0 uses the setting's fade-in for that group and index.
            motion.setFadeIn(state.fadeInMillis > 0 ? state.fadeInMillis : modelSetting.getMotionFadeIn(state.motionGroup, state.motionIndex));
            motion.setFadeOut(state.fadeOutMillis > 0 ? state.fadeOutMillis : modelSetting.getMotionFadeOut(state.motionGroup, state.motionIndex));

            if ((state.voiceEnabled) && (state.voicePath != null)) {
                MediaPlayer voice = LoadUtil.loadZipSound(expansionZipFile, state.voicePath);
                if(AppConfig.DEBUG_LOG) Log.d(tag, "モーションの開始 : "+ filePath + " 音声 : "+ state.voicePath);
                // A voice that cannot be loaded does not block the motion, which starts without
                // sound.
                if(voice == null){
                    motionManager.startMotionPrio(motion, priority);
                } else {
                    prepareVoice(motion, voice, priority);
                }
            } else {
                if(AppConfig.DEBUG_LOG) Log.d(tag, "モーションの開始 : "+ filePath);
                motionManager.startMotionPrio(motion, priority);
            }

            // Expression
            if(state.expressionName != null){
                setExpression(state.expressionName);
            } else if(state.expressionIndex >= 0){
                setExpressionIndex(state.expressionIndex);
            }

            // subtitle
            if(state.showSerif && !AppUtils.isNullOrEmpty(state.serif)){
                Toast.makeText(appContext, state.serif, Toast.LENGTH_LONG).show();
                Log.e("Live2DViewerEX Pro", "Serif: "+ state.serif);
            }

        } // end of (!failed)
    }

    private void prepareVoice(Motion motion, MediaPlayer voice, int priority){
        // Listeners are attached before prepare() so they are in place for its events. The motion
        // and priority are passed to the prepared listener instead of being started here. A voice
        // that fails to prepare is released and the motion starts at once without sound.
        voice.setOnPreparedListener(new VoicePreparedListener(this, motion, priority, voice));
        voice.setOnCompletionListener(new VoiceCompletionListener(this, voice));
        try {
            voice.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            SoundUtil.release(voice);
            motionManager.startMotionPrio(motion, priority);
        } catch (IOException e) {
            e.printStackTrace();
            SoundUtil.release(voice);
            motionManager.startMotionPrio(motion, priority);
        }
    }

    /**
     * Unknown names are ignored. expressionName changes only when the expression actually starts.
     * The DataManager index is not updated here.
     */
    private void setExpression(String name) {
        if (expressions.containsKey(name)) {
            if (AppConfig.DEBUG_LOG) Log.d(tag, "表情の設定 : "+ name);
            Motion motion = expressions.get(name);
            expressionManager.startMotion(motion);
            expressionName = name;
        }
    }

    public final void setExpressionIndex(int idx) {
        // The index is stored before it is checked, so nextExpression continues from it even when
        // it is out of range.
        DataManager.getInstance().setExpressionIndex(idx);

        // -1 stops the expression. Any other index outside 0 to size - 1 is ignored, but it is
        // still stored in DataManager.
        if (idx == -1) {
            expressionManager.stopAllMotions();
            expressionName = null;
        } else if (idx < expressions.size()) {
            // expressions is a LinkedHashMap, so index n is the n-th expression in load order.
            String[] names = expressions.keySet().toArray(new String[expressions.size()]);
            setExpression(names[idx]);
        }
    }

    public final int nextExpression() {
        // Returns -1 with no change when there are no expressions.
        int num = expressions.size();
        if (num == 0) return -1;

        DataManager dm = DataManager.getInstance();
        int id = dm.getExpressionIndex();
        // Increments the stored index and wraps it. With 3 expressions, 2 becomes 0, -1 becomes 0,
        // and 5 becomes 6 % 3 = 0.
        id = ++id % num;
        dm.setExpressionIndex(id);
        String[] names = expressions.keySet().toArray(new String[expressions.size()]);
        setExpression(names[id]);

        return id;
    }

    /**
     * The index of the expression set last, in load order; -1 when none is set.
     */
    public final int getExpressionIndex() {
        return new ArrayList<String>(expressions.keySet()).indexOf(expressionName);
    }

    public final boolean hasExpressions() {
        int num = expressions.size();
        return num > 0;
    }

    /**
     * Picks an expression uniformly at random. Unlike nextExpression, it does not store the index
     * in DataManager.
     */
    private void setRandomExpression() {
        if(expressions.size() == 0){
            return;
        }
        int no = (int) (Math.random() * expressions.size());

        String[] names = expressions.keySet().toArray(new String[expressions.size()]);
        setExpression(names[no]);
    }

	/**
     * モデルを描画する処理。
     *
     * @param gl GL10 model gl context
     */
	public final void draw(GL10 gl) {

        ((jp.telvifen.android.AndroidModel) runtimeModel).setGL(gl);

        // Copies layoutInfo into the model matrix every frame, so a change to that Transform shows
        // on the next draw and replaces the layout set in loadModel.
        modelMatrix.setWidth(layoutInfo.scale);
        modelMatrix.setCenterPosition(layoutInfo.offsetX, layoutInfo.offsetY);

        // opacity moves by opacityStep each frame and is clamped to 0 to 1. Reaching either bound
        // sets opacityStep to zero, which stops further change.
        opacity += opacityStep;
        if(opacity < 0){
            opacity = 0;
            opacityStep = 0.0f;
        } else if(opacity > 1){
            opacity = 1;
            opacityStep = 0.0f;
        }

        // Below 0.001 nothing is drawn. Between 0.001 and 0.999 the model is drawn offscreen and
        // blended in with opacity. At 0.999 and above it is drawn directly.
        if(opacity < 0.001){
            // skip
        } else if(opacity < 0.999){
            // Draws the model into an offscreen target that is cleared first, then draws that
            // image onscreen with an identity matrix at the current opacity.
            OffscreenImage.setOffscreen(gl);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            gl.glPushMatrix();
            gl.glMultMatrixf(modelMatrix.getArray(), 0);// 必要
            runtimeModel.draw();
            gl.glPopMatrix();

            OffscreenImage.setOnscreen(gl);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            OffscreenImage.drawDisplay(gl, opacity);
            gl.glPopMatrix();
        } else {
            // Direct drawing. Hit-area outlines are drawn only on this branch, so they never
            // appear during a fade.
            gl.glPushMatrix();
            gl.glMultMatrixf(modelMatrix.getArray(), 0);// 必要
            runtimeModel.draw();
            gl.glPopMatrix();

            // Debug drawing of hit areas
            if (AppConfig.DEBUG_DRAW_HIT_AREA) {
                gl.glDisable(GL10.GL_TEXTURE_2D);//using color only
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);//color only
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                gl.glPushMatrix();
                gl.glMultMatrixf(modelMatrix.getArray(), 0);//apply model matrix

                int j = modelSetting.getHitAreasNum();

                for (int i = 0; i < j; ++i) {
                    String areaname = modelSetting.getHitAreaID(i);
                    int did = runtimeModel.getDrawDataIndex(areaname);
                    if (did >= 0) {

                        float[] p = runtimeModel.getDrawDataPoints(did);

                        // As in drawHitAreas, the bounds start at the canvas size and at 0, which
                        // clips the box to the canvas.
                        float minX = runtimeModel.getCanvasWidth();
                        float maxX = 0;
                        float minY = runtimeModel.getCanvasHeight();
                        float maxY = 0;

                        for (int k = 0; k < p.length; k += 2) {
                            float x = p[k],
                                    y = p[k + 1];
                            if (x < minX) minX = x;
                            if (x > maxX) maxX = x;

                            if (y < minY) minY = y;
                            if (y > maxY) maxY = y;
                        }

                        float[] vertsArray = {
                                minX, minY,
                                maxX, minY,
                                maxX, maxY,
                                minX, maxY,
                                minX, minY//for 'line strip'
                        };

                        float[] colArray = { //Colors for vertices in RGBA format.
                                1.0f, 0, 0, 0.5f,
                                1.0f, 0, 0, 0.5f,
                                1.0f, 0, 0, 0.5f,
                                1.0f, 0, 0, 0.5f,
                                1.0f, 0, 0, 0.5f
                        };

                        gl.glLineWidth(5);
                        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, BufferUtil.setupFloatBuffer(vertexBuffer, vertsArray));
                        gl.glColorPointer(4, GL10.GL_FLOAT, 0, BufferUtil.setupFloatBuffer(colorBuffer, colArray));
                        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 5);
                    }
                }

                gl.glPopMatrix();
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            }
        }
    }

    /**
     * 渡された座標に当たる最初の当たり判定エリアを探し、
     * location + "_" + エリア名 を返す。当たらなければ null。
     */
    public final String hitTestArea(String location, float x, float y){
        String result = null;
        // Areas are tested in setting order and the first match wins. While opacity is below 1
        // every test fails, so null is returned.
        for(int i = 0; i < modelSetting.getHitAreasNum(); ++i){
            // The result is built from the area name, not its ID. For example, location "tap" and
            // area "body" give "tap_body".
            String key = modelSetting.getHitAreaName(i);
            if(isPointInArea(key, x, y)){
                result = location + "_" + key;
                break;
            }
        }
        return result;
    }

    /**
     * True when at least one hit area ID resolves to draw data in the runtime model.
     */
    private boolean hasHitArea() {
        boolean check = false;
        int num = modelSetting.getHitAreasNum();
        for (int i = 0; i < num; ++i) {
            String areaId = modelSetting.getHitAreaID(i);
            int drawId = runtimeModel.getDrawDataIndex(areaId);
            if(drawId >= 0){
                check = true;
                break;
            }
        }
        return check;
    }

    public final boolean checkHitAreas() {
        boolean check = true;
        if(versionHandler != null){
            // With a handler, the result is whatever resolveUseBox returns when given whether no
            // hit area resolves.
            check = versionHandler.resolveUseBox(!hasHitArea());
        } else {
            // Without a handler, the result is true only when no hit area resolves to draw data.
            if(hasHitArea()) check = false;
        }
        return check;
    }

    /**
     * 渡された画面上のX,Y座標がIDで指定されたHitAreaに含まれているかを返す
     * @param x  画面業のx
     * @param y  画面業y
     */
    private boolean isPointInArea(String areaName, float x, float y){
        // Hit tests are ignored until opacity has reached 1.
        if(opacity < 1) return false;
        // Guards calls made before any setting has loaded.
        if(modelSetting == null) return false;
        boolean ret = false;
        int j = modelSetting.getHitAreasNum();

        for(int i = 0; i < j; ++i){
            // Only the first area with this name is checked. The loop stops there even when its ID
            // has no draw data, which gives false.
            if(areaName.equals(modelSetting.getHitAreaName(i))){//for all hitAreaName
                String areaname = modelSetting.getHitAreaID(i);
                int did = runtimeModel.getDrawDataIndex(areaname);

                if(did >= 0){
                    float[] p = runtimeModel.getDrawDataPoints(did);

                    // The bounds start at the canvas size and at 0, which clips the box to the
                    // canvas as in drawHitAreas.
                    float minX = runtimeModel.getCanvasWidth();
                    float maxX = 0;
                    float minY = runtimeModel.getCanvasHeight();
                    float maxY = 0;

                    for(int k = 0; k < p.length; k+=2){
                        float px = p[k],
                                py = p[k+1];
                        if(px < minX) minX = px;
                        if(px > maxX) maxX = px;

                        if(py < minY) minY = py;
                        if(py > maxY) maxY = py;
                    }

                    // Maps the screen point into model coordinates through the inverse of the
                    // model matrix, so it can be compared with the draw-data bounds.
                    x = modelMatrix.invertTransformX(x);
                    y = modelMatrix.invertTransformY(y);

                    // Edges count as hits.
                    ret = minX <= x && x <= maxX &&	minY <= y && y <= maxY;
                }
                break;
            }
        }


        return ret;
    }
	
    /**
     * Fades the model in from transparent over the next frames.
     */
    public final void prepare(){
        // With a step of 0.05, draw() raises opacity from 0 to the clamp at 1 over about 20
        // frames, and hit tests stay off until it gets there.
        opacity = 0.0f;
        opacityStep = 0.05f;
    }

    /**
     * The device's tilt: x tilts the head (PARAM_ANGLE_Z in update()).
     */
    public final void move3d(float x, float y, float z){
        // Only x is stored, and y and z have no effect.
        tilt = x;
    }

    /**
     * The point the model looks at, in view coordinates from -1 to 1.
     */
    public final void touchMove(float x, float y){
        // update() scales these values into head, body and eyeball angles on every frame.
        dragX = x;
        this.dragY = y;
    }

    public final void resetOpacity(){
        // On the next draw opacity becomes 1.01 and is clamped to 1 with opacityStep reset to 0, so
        // the model is drawn directly at full opacity with no fade.
        this.opacityStep = 0.01f;
        opacity = 1.0f;
    }
}
