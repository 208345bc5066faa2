/*
 * Reads and writes the Ivy-specific attributes of an Eclipse launch configuration under fixed
 * keys. ProcessStartConfig reads them with defaults for absent keys and turns each CoreException
 * into an unchecked IvyRuntimeException, so callers handle no checked exception; the static
 * helpers use it to test and validate configurations. ProcessStartConfigWriter extends it over a
 * working copy, so one object both reads and writes, but changes persist only once the caller
 * saves the working copy.
 */
package ch.veltavan.ivy.designer.process.ui.launch;

import ch.veltavan.util.IvyRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class ProcessStartConfig {

  /**
   * These keys are the stored attribute names; renaming one makes existing saved configurations
   * read that option as unset.
   */
  private static final String USER_FRIENDLY_PROCESS_START_PATH = "ProcessStartPath";
  private static final String PROJECT_NAME = "ProjectName";
  private static final String OPEN_ENGINE_PERSPECTIVE = "OpenEnginePerspective";
  private static final String OPEN_WEB_BROWSER = "OpenWebBrowser";
  private static final String OPEN_WEB_BROWSER_IN_VIEW = "OpenInWebBrowserView";
  private static final String OPEN_WEB_BROWSER_IN_EXTERNAL_BROWSER = "OpenInExternalBrowser";
  private final ILaunchConfiguration config;

  public ProcessStartConfig(ILaunchConfiguration config) {
    this.config = config;
  }

  public String getProjectName() {
    return getStringAttribute(config, PROJECT_NAME);
  }

  public String getUserFriendlyRequestPath() {
    return getStringAttribute(config, USER_FRIENDLY_PROCESS_START_PATH);
  }

  public boolean isOpenEnginePerspective() {
    // An absent key reads as true here and for isOpenWebBrowser, while the two browser-placement
    // options default to false.
    return getBooleanAttribute(config, OPEN_ENGINE_PERSPECTIVE, true);
  }

  public boolean isOpenWebBrowser() {
    return getBooleanAttribute(config, OPEN_WEB_BROWSER, true);
  }

  public boolean isOpenInWebBrowserView() {
    return getBooleanAttribute(config, OPEN_WEB_BROWSER_IN_VIEW, false);
  }

  public boolean isOpenInExternalWebBrowser() {
    return getBooleanAttribute(config, OPEN_WEB_BROWSER_IN_EXTERNAL_BROWSER, false);
  }

  public static boolean isIvyConfiguration(ILaunchConfiguration launch) {
    // Only the request path decides; a configuration with a path but no project still counts.
    return StringUtils.isNotBlank(new ProcessStartConfig(launch).getUserFriendlyRequestPath());
  }

  /**
   * Returns the first missing setting as a user message, checking the project before the process
   * start, or null once both are set; whitespace-only values count as missing.
   */
  public static String getMessage(ILaunchConfiguration config) {
    ProcessStartConfig processLaunch = new ProcessStartConfig(config);
    if (StringUtils.isBlank(processLaunch.getProjectName())) {
      return "Select a project";
    }
    if (StringUtils.isBlank(processLaunch.getUserFriendlyRequestPath())) {
      return "Select a process start";
    }
    return null;
  }

  private static String getStringAttribute(ILaunchConfiguration config, String attributeName) {
    try {
      // An absent attribute yields the empty string rather than null.
      return config.getAttribute(attributeName, StringUtils.EMPTY);
    } catch (CoreException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  private static boolean getBooleanAttribute(ILaunchConfiguration config, String attributeName, boolean defaultValue) {
    try {
      return config.getAttribute(attributeName, defaultValue);
    } catch (CoreException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  public static class ProcessStartConfigWriter extends ProcessStartConfig {

    /**
     * Kept separately because the inherited field is private and typed as the read-only interface,
     * while the setters need the working-copy type.
     */
    private final ILaunchConfigurationWorkingCopy config;

    public ProcessStartConfigWriter(ILaunchConfigurationWorkingCopy config) {
      super(config);
      this.config = config;
    }

    public void setProjectName(String projectName) {
      config.setAttribute(PROJECT_NAME, projectName);
    }

    public void setUserFriendlyRequestPath(String userFriendlyRequestPath) {
      config.setAttribute(USER_FRIENDLY_PROCESS_START_PATH, userFriendlyRequestPath);
    }

    public void setOpenEnginePerspective(boolean openEnginePerspective) {
      config.setAttribute(OPEN_ENGINE_PERSPECTIVE, openEnginePerspective);
    }

    public void setOpenWebBrowser(boolean openWebBrowser) {
      config.setAttribute(OPEN_WEB_BROWSER, openWebBrowser);
    }

    public void setOpenInWebBrowserView(boolean openInWebBrowserView) {
      config.setAttribute(OPEN_WEB_BROWSER_IN_VIEW, openInWebBrowserView);
    }

    public void setOpenInExternalWebBrowser(boolean openInExternalWebBrowser) {
      config.setAttribute(OPEN_WEB_BROWSER_IN_EXTERNAL_BROWSER, openInExternalWebBrowser);
    }
  }
}
