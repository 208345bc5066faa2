/*
 * Gives an IPartListener2 with empty bodies for all eight part callbacks, so a subclass registered
 * as a part listener reacts only to the events it overrides.
 */
package ch.veltavan.ivy.eclipse.util;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Implements every {@link IPartListener2} callback as a no-op, so subclasses override only the
 * events they need.
 */
public abstract class PartListener2Adapater implements IPartListener2
{
  /**
   * Each callback returns at once, so a subclass overrides just the events it needs and has no
   * super call to make.
   */
  @Override
  public void partActivated(IWorkbenchPartReference partRef)
  {
  }

  @Override
  public void partBroughtToTop(IWorkbenchPartReference partRef)
  {
  }

  @Override
  public void partClosed(IWorkbenchPartReference partRef)
  {
  }

  @Override
  public void partDeactivated(IWorkbenchPartReference partRef)
  {
  }

  @Override
  public void partOpened(IWorkbenchPartReference partRef)
  {
  }

  @Override
  public void partHidden(IWorkbenchPartReference partRef)
  {
  }

  @Override
  public void partVisible(IWorkbenchPartReference partRef)
  {
  }

  @Override
  public void partInputChanged(IWorkbenchPartReference partRef)
  {
  }
}
