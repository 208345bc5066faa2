/*
 * Launches a process start of a project in debug mode, reusing a stored launch configuration when
 * one fits. launch first asks getCandidate to scan every configuration of the Ivy launch type for
 * one whose project name and user-friendly request path both match; only when none does,
 * createDefaultConfiguration builds and saves a new one through the ProcessStartConfig writer, so
 * the next call finds it again.
 */
package ch.veltavan.ivy.designer.process.ui.launch;

import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class IvyLaunchUtils {

  private static final Logger LOGGER = Logger.getClassLogger(IvyLaunchUtils.class);
  public static final String LAUNCH_CONFIGURATION_TYPE_ID = "ch.veltavan.ivy.designer.debug.IvyLaunchConfigurationType";

  public static void launch(IProject project, RequestPath requestPath) {
    try {
      ILaunchConfiguration candidate = getCandidate(project, requestPath);
      if (candidate == null) {
        candidate = createDefaultConfiguration(project, requestPath);
      }
      // The arguments ask the launch to build first and to register with the launch manager; a
      // CoreException from lookup, saving or launching is only logged, so callers get no error
      // back.
      candidate.launch(ILaunchManager.DEBUG_MODE, null, true, true);
    } catch (CoreException ex) {
      LOGGER.error("Error while launching "+requestPath+".", ex);
    }
  }

  private static ILaunchConfiguration createDefaultConfiguration(IProject project, RequestPath processStartPath) throws CoreException {
    ILaunchConfigurationType configType = getLaunchType();
    // The name is the last path segment made unique among existing configurations, e.g.
    // "/Proj/start.ivp" gives "start.ivp".
    ILaunchConfigurationWorkingCopy workingCopy = configType.newInstance(null,
            DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(
                    getLaunchName(processStartPath.getUserFriendlyRequestPath())));
    ProcessStartConfig.ProcessStartConfigWriter processLaunch = new ProcessStartConfig.ProcessStartConfigWriter(workingCopy);
    processLaunch.setProjectName(project.getName());
    processLaunch.setUserFriendlyRequestPath(processStartPath.getUserFriendlyRequestPath());
    // Only the project name and request path are written; the boolean options stay unset and read
    // as their ProcessStartConfig defaults.
    return workingCopy.doSave();
  }

  private static ILaunchConfiguration getCandidate(IProject project, RequestPath requestPath)
          throws CoreException {
    String projectName = project.getName();
    for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(getLaunchType())) {
      ProcessStartConfig processLaunch = new ProcessStartConfig(config);
      // The first configuration in the launch manager's order that matches both values wins; a
      // configuration lacking either attribute reads it as empty and fails to match a non-empty
      // value.
      if (projectName.equals(processLaunch.getProjectName())
              && requestPath.getUserFriendlyRequestPath().equals(processLaunch.getUserFriendlyRequestPath())) {
        return config;
      }
    }
    return null;
  }

  private static ILaunchConfigurationType getLaunchType() {
    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    return launchManager.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE_ID);
  }

  private static String getLaunchName(String userFriendlyRequestPath) {
    return StringUtils.substringAfterLast(userFriendlyRequestPath, "/");
  }
}
