package jp.telvifen.utils.android;

import java.io.InputStream;
import java.util.Map;

import jp.telvifen.json.JsonReader;
import jp.telvifen.json.JsonValue;
import jp.telvifen.util.StreamUtil;

/**
 * Stand-in for the Live2D framework's model.json reader (Cubism 2 keys: name, model, textures,
 * expressions, physics, pose, layout, init_params, init_parts_visible, lip_sync, motions {group:
 * [{file, sound, fade_in, fade_out}]}, hit_areas), on the runtime's JSON reader.
 */
public class ModelSettingJson implements ModelSetting {

    private static final String[] LAYOUT_KEYS = {"width", "height", "x", "y", "center_x", "center_y", "top", "bottom", "left", "right"};

    protected JsonValue json;

    public ModelSettingJson(InputStream in) {
        json = JsonReader.parse(StreamUtil.readStream(in));
    }

    private static String text(JsonValue node, String key) {
        JsonValue value = node == null ? null : node.get(key);
        return value == null ? null : value.toString();
    }

    private static float number(JsonValue node, String key, float fallback) {
        String value = text(node, key);
        return value == null ? fallback : Float.parseFloat(value);
    }

    private int size(String key) {
        return json.get(key) == null ? 0 : json.get(key).getList().size();
    }

    private JsonValue item(String key, int no) {
        return json.get(key) == null ? null : json.get(key).get(no);
    }

    private String[] texts(String key, String member) {
        String[] ret = new String[size(key)];
        for (int i = 0; i < ret.length; i++) ret[i] = member == null ? item(key, i).toString() : text(item(key, i), member);
        return ret;
    }

    private JsonValue motion(String group, int no) {
        return existMotion(group) ? json.get("motions").get(group).get(no) : null;
    }

    public boolean existMotion(String group) {
        return json.get("motions") != null && json.get("motions").get(group) != null;
    }

    public String getModelName() {
        return text(json, "name");
    }

    public String getModelFile() {
        return text(json, "model");
    }

    public String[] getTextureFiles() {
        return json.get("textures") == null ? null : texts("textures", null);
    }

    public String[] getExpressionNames() {
        return texts("expressions", "name");
    }

    public String[] getExpressionFiles() {
        return texts("expressions", "file");
    }

    public String getPhysicsFile() {
        return text(json, "physics");
    }

    public String getPoseFile() {
        return text(json, "pose");
    }

    public boolean getLayout(Map<String, Float> layout) {
        JsonValue node = json.get("layout");
        if (node == null) return false;
        for (String key : LAYOUT_KEYS) {
            if (node.get(key) != null) layout.put(key, number(node, key, 0));
        }
        return true;
    }

    public int getInitParamNum() {
        return size("init_params");
    }

    public String getInitParamID(int no) {
        return text(item("init_params", no), "id");
    }

    public float getInitParamValue(int no) {
        return number(item("init_params", no), "value", 0);
    }

    public int getInitPartsVisibleNum() {
        return size("init_parts_visible");
    }

    public String getInitPartsVisibleID(int no) {
        return text(item("init_parts_visible", no), "id");
    }

    public float getInitPartsVisibleValue(int no) {
        return number(item("init_parts_visible", no), "value", 0);
    }

    public boolean lipSync() {
        return !"false".equals(text(json, "lip_sync"));
    }

    public int getMotionNum(String group) {
        return existMotion(group) ? json.get("motions").get(group).getList().size() : 0;
    }

    public String getMotionFile(String group, int no) {
        return text(motion(group, no), "file");
    }

    public String getMotionSound(String group, int no) {
        return text(motion(group, no), "sound");
    }

    public int getMotionFadeIn(String group, int no) {
        return (int) number(motion(group, no), "fade_in", 1000);
    }

    public int getMotionFadeOut(String group, int no) {
        return (int) number(motion(group, no), "fade_out", 1000);
    }

    public int getHitAreasNum() {
        return size("hit_areas");
    }

    public String getHitAreaID(int no) {
        return text(item("hit_areas", no), "id");
    }

    public String getHitAreaName(int no) {
        return text(item("hit_areas", no), "name");
    }
}
