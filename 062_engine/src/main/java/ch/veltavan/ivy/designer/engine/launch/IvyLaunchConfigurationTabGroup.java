/*
 * Builds the tabs of the process start launch configuration dialog: a process start tab that keeps
 * the dialog, followed by the platform's common tab.
 */
package ch.veltavan.ivy.designer.engine.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 *  Tab group of the ivy process start launch configuration.
 */
public class IvyLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

  @Override
  public void createTabs(ILaunchConfigurationDialog launchConfigurationDialog, String mode)
  {
    // The array order is the tab order in the dialog. The process start tab gets the dialog so it
    // can rename the configuration after a start is browsed.
    ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
            createProcessStartTab(launchConfigurationDialog),
            createCommonTab()
    };
    this.setTabs(tabs);
  }
  
  private ILaunchConfigurationTab createProcessStartTab(ILaunchConfigurationDialog launchConfigurationDialog) {
    return new ProcessStartConfigurationTab(launchConfigurationDialog);
  }

  private ILaunchConfigurationTab createCommonTab()
  {
    return new CommonTab();
  }
}
