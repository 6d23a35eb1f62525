package android.support.v7.a;

/**
 * Values run from 2131492864 (0x7F0C0000, field d) to 2131492935 (field ap). Low parts 922 and 933
 * are not used.
 */
public final class f {
   public static final int a = 2131492923;
   public static final int b = 2131492924;
   public static final int c = 2131492925;
   public static final int d = 2131492864;
   public static final int e = 2131492926;
   public static final int f = 2131492927;
   public static final int g = 2131492928;
   public static final int h = 2131492929;
   public static final int i = 2131492930;
   public static final int j = 2131492865;
   public static final int k = 2131492866;
   public static final int l = 2131492867;
   public static final int m = 2131492931;
   public static final int n = 2131492932;
   public static final int o = 2131492868;
   public static final int p = 2131492869;
   public static final int q = 2131492870;
   public static final int r = 2131492871;
   public static final int s = 2131492872;
   public static final int t = 2131492873;
   public static final int u = 2131492874;
   public static final int v = 2131492875;
   public static final int w = 2131492876;
   public static final int x = 2131492877;
   public static final int y = 2131492878;
   public static final int z = 2131492879;
   public static final int A = 2131492880;
   public static final int B = 2131492881;
   public static final int C = 2131492882;
   public static final int D = 2131492883;
   public static final int E = 2131492884;
   public static final int F = 2131492885;
   public static final int G = 2131492886;
   public static final int H = 2131492887;
   public static final int I = 2131492888;
   public static final int J = 2131492889;
   public static final int K = 2131492890;
   public static final int L = 2131492891;
   public static final int M = 2131492892;
   public static final int N = 2131492893;
   public static final int O = 2131492894;
   public static final int P = 2131492895;
   public static final int Q = 2131492896;
   public static final int R = 2131492897;
   public static final int S = 2131492898;
   public static final int T = 2131492899;
   public static final int U = 2131492900;
   public static final int V = 2131492901;
   public static final int W = 2131492902;
   public static final int X = 2131492903;
   public static final int Y = 2131492904;
   public static final int Z = 2131492905;
   public static final int aa = 2131492906;
   public static final int ab = 2131492907;
   public static final int ac = 2131492908;
   public static final int ad = 2131492909;
   public static final int ae = 2131492910;
   public static final int af = 2131492911;
   public static final int ag = 2131492912;
   public static final int ah = 2131492913;
   public static final int ai = 2131492914;
   public static final int aj = 2131492915;
   public static final int ak = 2131492916;
   public static final int al = 2131492917;
   public static final int am = 2131492918;
   public static final int an = 2131492919;
   public static final int ao = 2131492934;
   public static final int ap = 2131492935;
   /**
    * aq and ar (2131492920, 2131492921) come right after an (2131492919), not after ap.
    */
   public static final int aq = 2131492920;
   public static final int ar = 2131492921;
}
