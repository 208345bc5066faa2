/*
 * Wraps an IHandler so that execute runs it only while a chosen SWT control holds the display
 * focus. Listener, enablement, handled and dispose calls are forwarded unconditionally. The target
 * control can be replaced later through setFocusControl.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.handler;

import java.util.Objects;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Proxy for an {@link IHandler} which only delegates the
 * functional call if specified focus control has got the focus.
 */
public class FocusControlHandlerProxy implements IHandler
{

  /**
   * Not final, so setFocusControl can retarget the proxy; may be null, in which case execute
   * delegates only when no control has focus, since getFocusControl then returns null.
   */
  private Control fFocusControl;
  private final IHandler fRealHandler;

  public FocusControlHandlerProxy(Control focusControl, IHandler realHandler)
  {
    Objects.requireNonNull(realHandler, "The handler must not be null");

    fFocusControl = focusControl;
    fRealHandler = realHandler;

  }

  @Override
  public void addHandlerListener(IHandlerListener handlerListener)
  {
    fRealHandler.addHandlerListener(handlerListener);
  }

  @Override
  public void dispose()
  {
    fRealHandler.dispose();
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    // Identity comparison with the display's current focus control, so a focused child of
    // fFocusControl does not match.
    if (Display.getDefault().getFocusControl() == fFocusControl)
    {
      return fRealHandler.execute(event);
    }
    else
    {
      // When focus is elsewhere the command is skipped and null is returned, yet isEnabled still
      // reports the real handler's state.
      return null;
    }
  }

  @Override
  public boolean isEnabled()
  {
    return fRealHandler.isEnabled();
  }

  @Override
  public boolean isHandled()
  {
    return fRealHandler.isHandled();
  }

  @Override
  public void removeHandlerListener(IHandlerListener handlerListener)
  {
    fRealHandler.removeHandlerListener(handlerListener);
  }

  public void setFocusControl(Control focusControl)
  {
    fFocusControl = focusControl;
  }
}
