package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * The null reference is untyped but in some contexts a class constraint is
 * necessary, for example: o = (boolean)null. In order to put a type 
 * constraint on null we return this wrapper object that wraps the type.
 */
public class NullWrapper
{
  /**
   * The type given to null; equals compares it by reference.
   */
  final IIvyClass<?> type;
  
  public NullWrapper(IIvyClass<?> _type)
  {
    type = _type;
  }

  @Override
  public boolean equals(Object object)
  {
    if (object == null || getClass() != object.getClass())
    {
      return false;
    }
    // Two wrappers are equal only when they hold the same IIvyClass instance, not just equal
    // classes.
    if (type != ((NullWrapper)object).type)
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Uses the type's hash, which fits equals since equal wrappers share one type instance.
    return type.hashCode();
  }

  
}
