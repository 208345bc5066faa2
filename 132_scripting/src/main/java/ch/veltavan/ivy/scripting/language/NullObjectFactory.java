/*
 * Creates typed null placeholders that keep the type of an absent value.
 */
package ch.veltavan.ivy.scripting.language;

import ch.veltavan.ivy.scripting.language.impl.NullWrapper;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public final class NullObjectFactory
{
  public static Object createNullObjectFor(IIvyClass<?> type)
  {
    return new NullWrapper(type);
  }

  public static boolean isNullObject(Object object)
  {
    // True for a plain null as well as for a wrapped, typed null.
    return object == null || object instanceof NullWrapper;
  }

}
