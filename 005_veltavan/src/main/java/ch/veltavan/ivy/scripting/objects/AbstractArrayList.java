package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaTypeUtil;

import java.util.AbstractList;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * ArrayList implementation where we can examine the type used by the ArrayList at runtime.
 */
abstract public class AbstractArrayList<E> extends AbstractList<E> implements RandomAccess
{
  AbstractArrayList()
  {
  }

  /**
   * @return the Wrapped array. Return type is an array of a specific data type.
   */
  abstract Object getWrappedArray();

  public MetaType<?> getMemberTypeAsList()
  {
    // The runtime component type of the wrapped array gives the element type despite generic
    // erasure, e.g. a String[] yields a list meta type for String.
    return MetaTypeUtil.metaTypeAsList(getWrappedArray().getClass().getComponentType());
  }

  @Override
  public boolean equals(Object another)
  {
    if (this == another)
    {
      return true;
    }
    // Only other AbstractArrayList instances can compare equal, so a plain java.util.List with the
    // same elements does not.
    if (!(another instanceof AbstractArrayList<?>))
    {
      return false;
    }

    AbstractArrayList<?> otherList = (AbstractArrayList<?>) another;

    int s = size();
    if (s != otherList.size())
    {
      return false;
    }

    for (int i = 0; i < s; i++)
    {
      if (!Objects.equals(get(i), otherList.get(i)))
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Empty list hashes to 123; each element multiplies by 7 then adds its hash, nulls add
    // nothing, e.g. [1, 2] gives (123*7+1)*7+2 = 6036.
    int hash = 123;
    for (Object element : this)
    {
      hash *= 7;
      if (element != null)
      {
        hash = hash + element.hashCode();
      }
    }
    return hash;
  }
}
