/*
 * Orders property values for sorting through one shared stateless instance. Nulls come first,
 * numbers compare by value across numeric types, and related Comparable types compare by
 * compareTo. Any other pair gives 0 when equal and -1 otherwise.
 */
package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.ivy.scripting.objects.util.NumberUtil;

import java.util.Comparator;
import java.util.Objects;

/**
 * Do not use. API may change without notice.
 */
@Deprecated(since = "12.0.0", forRemoval = true)
public final class PropertyValueComparator<T> implements Comparator<T>
{
  private static final PropertyValueComparator<?> INSTANCE = new PropertyValueComparator<>();

  private PropertyValueComparator()
  {
    // private constructor to implement singleton
  }
  
  @SuppressWarnings("unchecked")
  @Deprecated(since = "12.0.0", forRemoval = true)
  public static <T> Comparator<T> instance()
  {
    return (Comparator<T>)INSTANCE;
  }
  
  @Override
  public int compare(T firstValue, T secondValue)
  {
    // null values
    if ((firstValue == null) && (secondValue == null))
    {
      return 0;
    }
    else if (firstValue == null)
    {
      return -1;
    }
    else if (secondValue == null)
    {
      return 1;
      
    }

    // numbers
    if ((firstValue instanceof Number) && (secondValue instanceof Number))
    {
      return NumberUtil.compare((Number)firstValue, (Number)secondValue);
    }
    
    // comparable
    if (isComparable(firstValue, secondValue))
    {
      return ((Comparable)firstValue).compareTo(secondValue);
    }
    
    // equals
    if (Objects.equals(firstValue, secondValue))
    {
      return 0;
    }
    else
    {
      return -1;
    }
  }
  
  private static boolean isComparable(Object firstValue, Object secondValue)
  {
    if (firstValue instanceof Comparable)
    {
      // Types count as related when either class is assignable from the other, e.g. a
      // java.util.Date and a java.sql.Timestamp. A String against a Boolean is not related, so
      // that pair falls through to equals and yields -1 in both argument orders.
      if (firstValue.getClass().isAssignableFrom(secondValue.getClass()) ||
          secondValue.getClass().isAssignableFrom(firstValue.getClass()))
      {
        return true;
      }
    }
    
    return false;
  }
}
