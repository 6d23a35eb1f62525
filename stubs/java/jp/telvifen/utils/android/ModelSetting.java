package jp.telvifen.utils.android;

import java.util.Map;

/**
 * Stand-in for the Live2D framework's model settings (model.json), the getters the app calls.
 */
public interface ModelSetting {

    String getModelName();

    String getModelFile();

    /** Null when the settings name no textures. */
    String[] getTextureFiles();

    String[] getExpressionNames();

    String[] getExpressionFiles();

    String getPhysicsFile();

    String getPoseFile();

    /** Puts the layout's values (width, height, x, y, center_x, center_y, top, bottom, left, right). */
    boolean getLayout(Map<String, Float> layout);

    int getInitParamNum();

    String getInitParamID(int no);

    float getInitParamValue(int no);

    int getInitPartsVisibleNum();

    String getInitPartsVisibleID(int no);

    float getInitPartsVisibleValue(int no);

    boolean lipSync();

    int getMotionNum(String group);

    String getMotionFile(String group, int no);

    String getMotionSound(String group, int no);

    int getMotionFadeIn(String group, int no);

    int getMotionFadeOut(String group, int no);

    int getHitAreasNum();

    String getHitAreaID(int no);

    String getHitAreaName(int no);
}
