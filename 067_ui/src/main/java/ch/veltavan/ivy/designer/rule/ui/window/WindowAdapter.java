/*
 * Implements every IWindowListener callback as an empty method, so subclasses such as the
 * rule-refreshing listener override only the events they need.
 */
package ch.veltavan.ivy.designer.rule.ui.window;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

public class WindowAdapter implements IWindowListener
{
  @Override
  public void windowActivated(IWorkbenchWindow workbenchWindow) {}

  @Override
  public void windowClosed(IWorkbenchWindow workbenchWindow) {}

  @Override
  public void windowDeactivated(IWorkbenchWindow workbenchWindow) {}

  @Override
  public void windowOpened(IWorkbenchWindow workbenchWindow) {}
}
