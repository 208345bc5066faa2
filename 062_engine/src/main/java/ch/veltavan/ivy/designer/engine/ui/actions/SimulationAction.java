/*
 * Toolbar toggle for application-wide animation of simulations; its checked state is the inverse
 * of the setting, so checked means animation is off.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

import ch.veltavan.ivy.designer.preferences.EngineUISettings;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SimulationAction implements IWorkbenchWindowActionDelegate
{

  @Override
  public void dispose()
  {
  }

  @Override
  public void init(IWorkbenchWindow window)
  {
  }

  @Override
  public void run(IAction action)
  {
    // The stored setting is the negation of the checked state, and selectionChanged writes it back
    // the same way, keeping the button in step with the setting.
    boolean animationEnabled = !action.isChecked();
    EngineUISettings.Engine.setApplicationWideAnimationSimulationEnabled(animationEnabled);
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {
    boolean enabled = EngineUISettings.Engine.isApplicationWideAnimationSimulationEnabled();
    action.setChecked(!enabled);
  }
}
