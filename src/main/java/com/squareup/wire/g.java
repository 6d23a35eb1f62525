package com.squareup.wire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A generic interface for a read-only list of objects indexed by integers.  It
 * is optimized for both dense and sparse lists.
 */
abstract class g<T>
{
  private static final Comparator<? super Map.Entry<Integer, ?>> d = new g$1();

  private static final int b_3 = 64;

  private static final float c = 0.75F;

  /**
   * Chooses dense or sparse storage. E.g. 80 keys with the highest at 100 gives 0.8 > 0.75, so
   * dense; 10 keys up to 1000 is sparse. An empty map gives -1 and is dense.
   */
  public static <T> g<T> a(Map<Integer, T> paramMap)
  {
    int i = b(paramMap);
    int k = paramMap.size();
    // Dense when the highest key is small or the keys fill most of its range
    if ((i <= 64) || ((float)k / i > c))
      return g$a.a(paramMap, i);
    return g$b.b(paramMap);
  }

  private static boolean a(int k, int j)
  {
    return (j <= 64) || ((float)k / j > c);
  }

  private static <T> int b(Map<Integer, T> paramMap)
  {
    // Starting at -1 means negative keys never become the maximum.
    int i = -1;
    Iterator localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      int j = ((Integer)localIterator.next()).intValue();
      if (j <= i)
        continue;
      i = j;
    }
    return i;
  }

  private static <T> List<T> c(Map<Integer, T> paramMap)
  {
    // Entries that d treats as equal collapse to one in the TreeSet.
    TreeSet localTreeSet = new TreeSet(d);
    localTreeSet.addAll(paramMap.entrySet());
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = localTreeSet.iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      localArrayList.add(localEntry.getValue());
    }
    return localArrayList;
  }

  List<T> a_3;

  protected g(Map<Integer, T> paramMap)
  {
    // Values are kept in d's order, not the map's iteration order.
    this.a_3 = c(paramMap);
  }

  public Collection<T> a()
  {
    return this.a_3;
  }

  public abstract T a(int paramInt);

  public abstract boolean b(int paramInt);
}
