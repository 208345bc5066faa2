/*
 * Adds supplying the invalid value for a class to the invalid-value check.
 */
package ch.veltavan.ivy.scripting.objects.util;

public interface IIvyInvalidValueProvider extends IIvyInvalidValueChecker
{
  public <T> T getInvalidValue(Class<T> clazz);
}
