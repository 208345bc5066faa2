package ch.veltavan.ivy.designer.engine.launch;

import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;

/**
 * Menu entry that opens the launch configuration dialog of the run launch group.
 */
public class OpenLaunchConfigurationAction extends OpenLaunchDialogAction
{
  public OpenLaunchConfigurationAction()
  {
    // Uses the same run launch group as the history menu.
    super("org.eclipse.debug.ui.launchGroup.run");
    setText("Launch Configurations...");
  }
}
