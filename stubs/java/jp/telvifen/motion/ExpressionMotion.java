package jp.telvifen.motion;

import jp.telvifen.json.JsonValue;

/**
 * Stand-in for the Live2D runtime's expression: an .exp.json ({"fade_in", "fade_out", "params":
 * [{"id", "val", "calc": "set"|"add"|"mult"}]}) played as a motion that lasts until the next one.
 */
public final class ExpressionMotion extends Motion {

    private final JsonValue params;

    public ExpressionMotion(byte[] json) {
        JsonValue root = jp.telvifen.json.JsonReader.parse(json);
        params = root == null ? null : root.get("params");
        if (root != null && root.get("fade_in") != null) fadeIn = (int) Float.parseFloat(root.get("fade_in").toString());
        if (root != null && root.get("fade_out") != null) fadeOut = (int) Float.parseFloat(root.get("fade_out").toString());
    }

    @Override
    protected void updateParam(jp.telvifen.RuntimeModel model, long time, float weight) {
        if (params == null) return;
        for (JsonValue param : params.getList()) {
            String id = param.get("id").toString();
            float value = Float.parseFloat(param.get("val").toString());
            String calc = param.get("calc") == null ? "add" : param.get("calc").toString();
            if (calc.equals("set")) {
                model.setParamFloat(id, value, weight);
            } else if (calc.equals("mult")) {
                model.setParamFloat(id, model.getParamFloat(id) * value, weight);
            } else {
                model.addToParamFloat(id, value, weight);
            }
        }
    }
}
