/*
 * Implements every IWindowListener callback with an empty body, so subclasses can override only
 * the window events they handle.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

public class WindowAdapter implements IWindowListener
{
  @Override
  public void windowActivated(IWorkbenchWindow window)
  {

  }

  @Override
  public void windowDeactivated(IWorkbenchWindow window)
  {

  }

  @Override
  public void windowClosed(IWorkbenchWindow window)
  {

  }

  @Override
  public void windowOpened(IWorkbenchWindow window)
  {

  }
}
