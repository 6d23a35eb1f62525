package android.support.v7.a;

/**
 * The values are 2131361792 to 2131361797 (0x7F0A0000 plus 0 to 5), but low part 4 is not used.
 */
public final class j {
   public static final int a = 2131361793;
   public static final int b = 2131361794;
   public static final int c = 2131361792;
   public static final int d = 2131361795;
   public static final int e = 2131361797;
}
