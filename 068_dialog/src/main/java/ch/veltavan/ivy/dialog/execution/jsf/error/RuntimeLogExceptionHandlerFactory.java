/*
 * Decorates a parent exception handler factory: each getExceptionHandler call asks the parent for
 * a handler and wraps it in a new RuntimeLogExceptionHandler, so logging runs first and the
 * parent's handling follows.
 */
package ch.veltavan.ivy.dialog.execution.jsf.error;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

public class RuntimeLogExceptionHandlerFactory extends ExceptionHandlerFactory
{
  private final ExceptionHandlerFactory parent;

  public RuntimeLogExceptionHandlerFactory(ExceptionHandlerFactory parent)
  {
    super();
    this.parent = parent;
  }

  @Override
  public ExceptionHandler getExceptionHandler()
  {
    return new RuntimeLogExceptionHandler(parent.getExceptionHandler());
  }
}
