/*
 * Maps numeric class numbers to newly constructed objects, returning null and printing a
 * not-implemented message for numbers it does not handle.
 */
package jp.telvifen.io;

import jp.telvifen.deform.BoxGridDeformer;
import jp.telvifen.core.ParamMapper;

public final class ObjectFactory {

	public static final int MAGIC_HEADER = 0x88888888;

	public static final int CLASS_NONE = 0;

	public static final int CLASS_6 = 6;
	public static final int CLASS_7 = 7;
	public static final int CLASS_8 = 8;
	public static final int CLASS_9 = 9;
	public static final int CLASS_10 = 10;
	public static final int CLASS_11 = 11;
	public static final int CLASS_11_ALIAS = 11;


	public static final int CLASS_23 = 23;
	public static final int CLASS_33 = (0x21);

	// 実装されていないことを報告する
	static void reportUnsupported(int classNo) {
		System.out.printf("FileFormat1 :: not implemented classNo : %d\n", classNo);
	}

	// オブジェクトの生成
	private static Object createObject(int classNo) {
		Object o = null;
		if (classNo < 40) {
			reportUnsupported(classNo);

		} else if (classNo < 50) {
			reportUnsupported(classNo);

		} else if (classNo < 60) {
			reportUnsupported(classNo);

		} else if (classNo < 100) {
			// Cases here break out and return through o; for example 66 yields a ParamMapper,
			// while 64 hits the default, is reported and returns null.
			switch (classNo) {
				case 65:
					o = new BoxGridDeformer();
					break;
				case 66:
					o = new ParamMapper();
					break;
				case 67:
					o = new jp.telvifen.core.ModelImpl();
					break;
				case 68:
					o = new jp.telvifen.deform.BDAffineDeformer();
					break;
				case 69:
					o = new jp.telvifen.deform.AffineState();
					break;
				case 70:
					o = new jp.telvifen.motion.ExpressionData();
					break;
				default:
					reportUnsupported(classNo);
					break;
			}

		} else if (classNo < 150) {
			// This switch returns directly; a number such as 140 falls to the default and then
			// reaches the final return of the still-null o.
			switch (classNo) {
				case 131:
					return new jp.telvifen.core.ExtraEntry();
				case 133:
					return new jp.telvifen.model.ModelPartData();
				case 136:
					return new jp.telvifen.model.ModelData();
				case 137:
					return new jp.telvifen.core.ExtraData();
				case 142:
					return new jp.telvifen.userdata.UserDataData();
				default:
					reportUnsupported(classNo);
			}
		} else {
			reportUnsupported(classNo);
		}

		return o;
	}
}
