/*
 * Orders mixed values for sorting, ascending or descending. Numbers compare by value, strings
 * ignoring case, and nulls come before non-nulls. Booleans and other Comparables follow, and any
 * other pair throws.
 */
package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.ivy.scripting.objects.util.IvyMath;

import java.util.Comparator;

public class IvyComparator implements Comparator<Object>
{

  private final boolean ascending;

  public final static IvyComparator ASC = new IvyComparator(true);

  public final static IvyComparator DESC = new IvyComparator(false);

  private IvyComparator(boolean _ascending)
  {
    ascending = _ascending;
  }

  @Override
  public int compare(Object object1, Object object2)
  {
    int result = compareAsc(object1, object2);
    // Descending just negates the ascending result, so it also puts nulls last.
    return ascending ? result : -result;
  }

  private int compareAsc(Object object1, Object object2)
  {
    if (object1 instanceof Number && object2 instanceof Number)
    {
      return IvyMath.compare((Number)object1, (Number)object2);
    }
    else if (object1 instanceof String && object2 instanceof String)
    {
      return ((String)object1).compareToIgnoreCase((String)object2);
    }
    else if (object1 == null && object2 == null)
    {
      return 0;
    }
    else if (object1 == null && object2 != null)
    {
      return -1;
    }
    else if (object1 != null && object2 == null)
    {
      return 1;
    }
    else if (object1 instanceof Boolean && object2 instanceof Boolean)
    {
      // Boolean.hashCode is 1231 for true and 1237 for false, so true versus false gives
      // 1237-1231=6 and false sorts first when ascending.
      return ((Boolean)object2).hashCode() - ((Boolean)object1).hashCode();
    }
    else if (object1 instanceof Comparable && object2 instanceof Comparable)
    {
      return comparable(object1).compareTo(comparable(object2));
    }
    else
    {
      throw new IllegalArgumentException("Incomparable arguments for Sorting");
    }
  }

  @SuppressWarnings("unchecked")
  private Comparable<Object> comparable(Object object)
  {
    return (Comparable<Object>)object;
  }

}
