/*
 * Drop-down action of the run launch group that narrows history and favorites to ivy process start
 * configurations. It adds menu entries to open the configuration dialog and to organize favorites.
 * A plain click reruns the first ivy configuration in the history, or opens the dialog when there
 * is none.
 */
package ch.veltavan.ivy.designer.engine.launch;

import ch.veltavan.ivy.designer.process.ui.launch.ProcessStartConfig;
import ch.veltavan.swt.SwtUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.launchConfigurations.OrganizeFavoritesAction;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.AbstractLaunchHistoryAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Menu;

/**
 * Launch history action of the run launch group that only shows ivy process
 * start configurations and offers entries to open and organize them.
 */
public class LaunchHistoryMenuAction extends AbstractLaunchHistoryAction
{

  public LaunchHistoryMenuAction()
  {
    super("org.eclipse.debug.ui.launchGroup.run");
  }

  @Override
  public void run(IAction action)
  {
    // With no ivy configuration in the history, the dialog opens on the run group with an empty
    // selection instead of launching.
    ILaunchConfiguration configuration = getLastIvyLauchConfig();
    if (configuration==null) {
      DebugUITools.openLaunchConfigurationDialogOnGroup(SwtUtil.getShell(), new StructuredSelection(), getLaunchGroupIdentifier());
    }
    else {
      DebugUITools.launch(configuration, getMode());
    }
  }

  @Override
  protected void fillMenu(Menu menu)
  {
    super.fillMenu(menu);
    // The two extra entries go below a separator, and -1 gives them no numbered accelerator.
    addSeparator(menu);
    addToMenu(menu, new OpenLaunchConfigurationAction(), -1);    
    addToMenu(menu, new OrganizeFavoritesAction(getLaunchGroupIdentifier()), -1);
  }

  @Override
  protected ILaunchConfiguration[] getHistory()
  {
    return filterIvyConfigurations(super.getHistory());
  }
  
  @Override
  protected ILaunchConfiguration[] getFavorites()
  {
    return filterIvyConfigurations(super.getFavorites());
  }

  private ILaunchConfiguration getLastIvyLauchConfig()
  {
    var favorites = filterIvyConfigurations(getHistory());
    if (favorites.length>0) {
      return favorites[0];
    }
    return null;
  }
  
  /**
   * The input order is kept, so index 0 of the filtered history is the earliest ivy entry of the
   * unfiltered history.
   */
  private ILaunchConfiguration[] filterIvyConfigurations(ILaunchConfiguration[] configurations)
  {
    List<ILaunchConfiguration> ivyConfigurations = new ArrayList<>();
    for (ILaunchConfiguration launchConfig : configurations)
    {
      if (ProcessStartConfig.isIvyConfiguration(launchConfig)) {
        ivyConfigurations.add(launchConfig);
      }
    }
    return ivyConfigurations.toArray(new ILaunchConfiguration[ivyConfigurations.size()]);
  }

}
