package jp.telvifen.m;

import jp.telvifen.q.b;

/**
 * Stand-in for the Live2D runtime's expression: an .exp.json ({"fade_in", "fade_out", "params":
 * [{"id", "val", "calc": "set"|"add"|"mult"}]}) played as a motion that lasts until the next one.
 */
public final class c extends a_2 {

    private final b params;

    public c(byte[] json) {
        b root = jp.telvifen.q.a_2.a(json);
        params = root == null ? null : root.a("params");
        if (root != null && root.a("fade_in") != null) fadeIn = (int) Float.parseFloat(root.a("fade_in").toString());
        if (root != null && root.a("fade_out") != null) fadeOut = (int) Float.parseFloat(root.a("fade_out").toString());
    }

    @Override
    protected void a(jp.telvifen.a_2 model, long time, float weight) {
        if (params == null) return;
        for (b param : params.d()) {
            String id = param.a("id").toString();
            float value = Float.parseFloat(param.a("val").toString());
            String calc = param.a("calc") == null ? "add" : param.a("calc").toString();
            if (calc.equals("set")) {
                model.a(id, value, weight);
            } else if (calc.equals("mult")) {
                model.a(id, model.a(id) * value, weight);
            } else {
                model.b(id, value, weight);
            }
        }
    }
}
