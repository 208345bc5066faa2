/*
 * Adds supplying the default object for a class to the default-value checks.
 */
package ch.veltavan.ivy.scripting.objects.util;

public interface IIvyDefaultValueProvider extends IIvyDefaultValueChecker
{
  public <T> T getDefaultObject(Class<T> clazz);
}
