package ch.veltavan.ivy.designer.java.launch;

import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

/**
 * Prepares new JUnit launch configurations of ivy projects: the tests start a local engine, which
 * works in the product directory, so such a configuration starts in the directory the designer
 * runs in, the same one that the test runtime names as product root (see {@link BpmExecClasspath}).
 * A working directory that the user chose is kept.
 */
public class JunitLaunchConfigListener implements ILaunchConfigurationListener
{
  private static final Logger LOGGER = Logger.getLogger(JunitLaunchConfigListener.class);
  private static final String JUNIT_LAUNCH_CONFIG_TYPE = "org.eclipse.jdt.junit.launchconfig";

  @Override
  public void launchConfigurationAdded(ILaunchConfiguration configuration)
  {
    if (configuration.isWorkingCopy() || !isJunitLaunch(configuration))
    {
      return;
    }
    try
    {
      String projectName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
      if (projectName.isEmpty() || IIvyProjectManager.instance().getIvyProject(projectName) == null)
      {
        return;
      }
      if (configuration.hasAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY))
      {
        return;
      }
      ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
      workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, System.getProperty("user.dir"));
      workingCopy.doSave();
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Could not prepare JUnit launch configuration " + configuration.getName(), ex);
    }
  }

  @Override
  public void launchConfigurationChanged(ILaunchConfiguration configuration)
  {
    // only new configurations are prepared
  }

  @Override
  public void launchConfigurationRemoved(ILaunchConfiguration configuration)
  {
    // nothing was kept for the configuration
  }

  /**
   * True if the configuration runs JUnit tests; false if its type cannot be read.
   */
  static boolean isJunitLaunch(ILaunchConfiguration configuration)
  {
    try
    {
      return JUNIT_LAUNCH_CONFIG_TYPE.equals(configuration.getType().getIdentifier());
    }
    catch (CoreException ex)
    {
      return false;
    }
  }
}
