/*
 * Finds or starts the debug launch that process engine debug targets attach to. A running launch
 * whose configuration is named after the application is reused. Otherwise a stored configuration
 * of the process engine type is looked up by its Project attribute, or created and saved, and then
 * launched in debug mode. Failures from the launch manager surface as IvyRuntimeException.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class DesignerLaunchConfiguration
{
  private static final String PROCESS_ENGINE_LAUNCH_CONFIGURATION_TYPE = "ch.veltavan.ivy.designer.engine.ui.ProcessEngineLaunchConfigurationType";
  private static final String LAUNCH_CONFIGURATION_PROPERTY_NAME = "Project";
  /**
   * Read from the Advisor once, when the class loads; it serves as both the configuration name and
   * the Project attribute value, which ties lookup and creation together.
   */
  private static final String LAUNCH_CONFIGURATION_NAME = Advisor.instance().getApplicationName();

  private final ILaunchManager launchManager;
  private final ILaunchConfigurationType type;

  public DesignerLaunchConfiguration()
  {
    launchManager = DebugPlugin.getDefault().getLaunchManager();
    // The type is resolved once per instance and used both to list and to create configurations.
    type = launchManager.getLaunchConfigurationType(PROCESS_ENGINE_LAUNCH_CONFIGURATION_TYPE);
  }

  public ILaunch getOrCreateLaunch()
  {
    try
    {
      ILaunch launch = getLaunch();
      if (launch == null)
      {
        var launchConfiguration = getOrCreateLaunchConfiguration();
        // The launch runs in debug mode with no progress monitor and no build first, and it is
        // registered with the launch manager, which lets getLaunch find it on later calls.
        launch = launchConfiguration.launch(ILaunchManager.DEBUG_MODE, null, false, true);
      }
      return launch;
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private ILaunch getLaunch()
  {
    for (ILaunch launch : launchManager.getLaunches())
    {
      if (launch != null)
      {
        if (!launch.isTerminated())
        {
          // Matching is by configuration name only, not by type, and each step is null-checked
          // because a launch need not have a configuration.
          if ((launch.getLaunchConfiguration() != null)
              && (launch.getLaunchConfiguration().getName() != null)
              && (launch.getLaunchConfiguration().getName().equals(LAUNCH_CONFIGURATION_NAME)))
          {
            return launch;
          }
        }
      }
    }
    return null;
  }

  private ILaunchConfiguration getOrCreateLaunchConfiguration() throws CoreException
  {
    var launchConfiguration = getLaunchConfiguration();
    if (launchConfiguration != null)
    {
      return launchConfiguration;
    }
    return createLaunchConfiguration();
  }

  private ILaunchConfiguration getLaunchConfiguration() throws CoreException
  {
    for (ILaunchConfiguration launchConfiguration : launchManager.getLaunchConfigurations(type))
    {
      // Stored configurations are matched on their Project attribute rather than on their name.
      if (launchConfiguration.getAttribute(LAUNCH_CONFIGURATION_PROPERTY_NAME, "")
              .equals(LAUNCH_CONFIGURATION_NAME))
      {
        return launchConfiguration;
      }
    }
    return null;
  }

  private ILaunchConfiguration createLaunchConfiguration() throws CoreException
  {
    // A null container stores the configuration locally in workspace metadata; doSave returns the
    // saved configuration, which is then launched.
    ILaunchConfigurationWorkingCopy workingCopy = type.newInstance(null, LAUNCH_CONFIGURATION_NAME);
    workingCopy.setAttribute(LAUNCH_CONFIGURATION_PROPERTY_NAME, LAUNCH_CONFIGURATION_NAME);
    return workingCopy.doSave();
  }

}
