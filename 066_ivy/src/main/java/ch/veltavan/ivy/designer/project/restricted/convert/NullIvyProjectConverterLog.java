/*
 * Converter log whose five methods all do nothing, so a converter run against it has every error,
 * warning, message and task report discarded.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

public class NullIvyProjectConverterLog implements IIvyProjectConverterLog
{
  @Override
  public void error(String error)
  {
    // no functionality
  }

  @Override
  public void error(String error, Throwable th)
  {
    // no functionality
  }

  @Override
  public void message(String message)
  {
    // no functionality
  }

  @Override
  public void warn(String warning)
  {
    // no functionality
  }

  @Override
  public void task(String taskDescription)
  {
    // no functionality
  }
}
