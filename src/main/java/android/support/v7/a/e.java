package android.support.v7.a;

/**
 * These eight values are consecutive, from 2131165184 (0x7F070000, field d) to 2131165191 (field
 * h). The low parts are 0 to 7, in an order different from the field names.
 */
public final class e {
   public static final int a = 2131165187;
   public static final int b = 2131165185;
   public static final int c = 2131165188;
   public static final int d = 2131165184;
   public static final int e = 2131165189;
   public static final int f = 2131165186;
   public static final int g = 2131165190;
   public static final int h = 2131165191;
}
