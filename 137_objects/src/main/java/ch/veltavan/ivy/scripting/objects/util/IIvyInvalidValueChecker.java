/*
 * Tests whether a given value is an invalid value.
 */
package ch.veltavan.ivy.scripting.objects.util;

public interface IIvyInvalidValueChecker
{
  public boolean isInvalidValue(Object value);
}
