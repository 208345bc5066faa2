/*
 * Tests whether values are, or equal, default objects, and whether a class has one.
 */
package ch.veltavan.ivy.scripting.objects.util;

public interface IIvyDefaultValueChecker
{
  public boolean isDefaultObject(Object object);
  public boolean isEqualToDefaultObject(Object object);
  public boolean knowsDefaultObjectOf(Class<?> clazz);
}
