/*
 * Marks a null value that still carries its script type; equality and hash code depend only on
 * that type, and types are compared by identity.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.types.IIvyClass;

public class NullWrapper
{
  final IIvyClass<?> type;

  public NullWrapper(IIvyClass<?> _type)
  {
    type = _type;
  }
  
  @Override
  public boolean equals(Object object) {
      if ( (object == null) || (getClass() != object.getClass()) ) {
        return false;
      }
      if (type != ((NullWrapper)object).type)
    	  return false;
      return true;
  }
  
  @Override
  public int hashCode()
  {
	  return type.hashCode();
  }
}
