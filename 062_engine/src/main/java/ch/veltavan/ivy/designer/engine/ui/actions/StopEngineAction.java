package ch.veltavan.ivy.designer.engine.ui.actions;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Stops all process engines, then announces this on the event bus.
 */
public class StopEngineAction implements IWorkbenchWindowActionDelegate
{
  /**
   * @see org.eclipse.ui.actions.ActionDelegate#dispose()
   */
  @Override
  public void dispose()
  {}
  
  /**
   * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
   */
  @Override
  public void init(IWorkbenchWindow window)
  {}

  /**
   * @see IActionDelegate#run(IAction)
   */
  @Override
  public void run(IAction action)
  {
    EngineUIPlugin.getDefault().getUiProcessEngineService().stopAllProcessEngines();
    // Published only after stopAllProcessEngines returns, so listeners receive it after the stop
    // was requested.
    IEventBus.getInstance().publish(new StopAllEnginesUIActionEvent());
  }

  /**
   * @see IActionDelegate#selectionChanged(IAction, ISelection)
   */
  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {}
  
  /**
   * This class represents an UI "Stop all engines" event. The event is 
   * fired once the related UI action 
   * {@link ch.veltavan.ivy.designer.engine.ui.actions.StopEngineAction} was
   * executed.
   */
  public class StopAllEnginesUIActionEvent {}
}
