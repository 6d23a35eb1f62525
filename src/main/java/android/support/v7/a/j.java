/*
 * Holds five fixed int constants whose values skip one number, so none can be derived from another
 * by offset.
 */
package android.support.v7.a;

public final class j {
   public static final int a = 2131361793;
   public static final int b = 2131361794;
   public static final int c = 2131361792;
   public static final int d = 2131361795;
   public static final int e = 2131361797;
}
