/*
 * Resolves the window type names known to a project and turns a named window type into the
 * parameters used to open a RichDialog window. Names come from the project's display
 * configurations plus the fixed SystemWindowType values. openWindowType builds OpenRdParams
 * through createOpeningParameters, which calls configureFromWindowType: a stored project
 * configuration wins, then a matching system type, and an unknown name falls back to the default
 * system type. getWindowConfig merges a caller's window configuration with the one stored for the
 * target type, field by field. Every lookup asks the project's configuration manager again, so
 * nothing is cached between calls.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.WindowConfigurationFactory;
import ch.veltavan.ivy.richdialog.exec.internal.OpenRdAgent.OpenRdParams;
import ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.richdialog.exec.restricted.application.WindowTypeConfig;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.util.Dimension;

import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class WindowTypeManager implements IWindowTypeManager
{
  private static final Logger LOGGER = Logger.getClassLogger(WindowTypeManager.class);

  /**
   * Project whose configuration manager supplies the display configurations; set once in the
   * constructor.
   */
  private IIvyProject fProject;

  /**
   * String forms of every SystemWindowType, built once when the class loads and wrapped
   * unmodifiable so the shared set cannot be altered.
   */
  private static final Set<String> SYSTEM_WINDOW_TYPES;
  static
  {
    Set<String> types = new HashSet<String>();
    for (SystemWindowType t : IWindowTypeManager.SystemWindowType.values())
    {
      types.add(t.toString());
    }
    SYSTEM_WINDOW_TYPES = Collections.unmodifiableSet(types);
  }

  /**
   * @param project the associated project (may not be null)
   */
  public WindowTypeManager(IIvyProject project)
  {
    fProject = project;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager#getWindowTypeNames()
   */
  @Override
public Set<String> getWindowTypeNames()
  {
    IProjectConfigurationManager configMgr = fProject.getProjectConfigurationManager();

    // A TreeSet keeps the names sorted and without duplicates, so a project configuration named
    // like a system type shows up only once.
    Set<String> typeNames = new TreeSet<String>();
    try
    {
      for (IConfiguration windowConf : configMgr.findConfigurations(IDisplayConfiguration.class.getName()))
      {
        typeNames.add(windowConf.getName());
      }
    }
    catch (PersistencyException ex)
    {
      // Persistence failures are rethrown unchecked, so the caller never gets a partial name set.
      throw new RuntimeException(ex);
    }
    typeNames.addAll(SYSTEM_WINDOW_TYPES);

    return typeNames;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager#isWindowType(java.lang.String)
   */
  @Override
public boolean isWindowType(String windowTypeName)
  {
    // Rebuilds the whole name set on each call, so every check queries the configuration manager
    // again.
    return getWindowTypeNames().contains(windowTypeName);
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager#openWindowType(ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow,
   *      ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration, ch.veltavan.ivy.workflow.ITask)
   */
  @Override
public String openWindowType(TargetWindow targetWindowDef, IWindowConfiguration windowConfig, ITask task)
  {
    // Parameters are built from the window type first; only afterwards does a defined caller
    // config replace the window config the type supplied.
    OpenRdParams params = createOpeningParameters(targetWindowDef, task);

    // optionally overwrite window config with caller specified config
    if (windowConfig != null && !windowConfig.isUndefined())
    {
      params.windowConfig = windowConfig;
    }

    // The cast requires the current application to be an IRichApplication, otherwise a
    // ClassCastException is thrown.
    IRichApplication richApp = (IRichApplication) ApplicationContext.getApplication();
    return new OpenRdAgent(params).openWindowType(richApp);
  }

  /**
   * Creates the RD opening parameters from the given window type.<br>
   * Uses default RD start method, default root-display params.
   * @param targetWindowDef
   *          the target window definition
   * @param task
   *          the current task or null
   * @return RichDialog opening parameters
   */
  private OpenRdParams createOpeningParameters(TargetWindow targetWindowDef, ITask task)
  {
    OpenRdParams params = new OpenRdParams();
    params.openingMethod = null;
    params.callerPanel = null;
    // Fixed defaults: no opening method or caller panel, asynchronous opening and the root display
    // as target.
    params.openAsynchronously = true;
    params.targetDisplay = TargetDisplay.createForRoot();
    params.targetWindow = targetWindowDef;
    params.task = task;

    String windowType = targetWindowDef.getWindowType();
    // False only when the name matches neither a project configuration nor a system type; for
    // example "Foo" with no stored config logs a warning and is retried as the default system
    // type.
    boolean configured = configureFromWindowType(windowType, params);
    if (!configured)
    {
      LOGGER.warn("Unknown window type ''{0}'', fall back to default system window type: {1}", new Object[]{windowType,
              IWindowTypeManager.SystemWindowType.getDefaultSystemWindowType()});
      configured = configureFromWindowType(IWindowTypeManager.SystemWindowType.getDefaultSystemWindowType().toString(), params);
      // This check runs only when assertions are enabled.
      assert configured : "Default system window type must exist!";
    }

    return params;
  }

  /**
   * Resets the start method, empty start parameters and panel init values (displayId pointing at
   * the root display) on each call, so the fallback retry starts from the same base. Returns true
   * once the type is resolved; a project configuration takes precedence over a system type of the
   * same name.
   */
  private boolean configureFromWindowType(String windowType, OpenRdParams params)
  {
    params.startMethod = RichDialogConstants.RD_DEFAULT_START.getSignature();
    params.startMethodParams = Tuple.createEmpty();
    params.panelInitValues = new Properties();
    params.panelInitValues.setProperty("displayId", "ch.veltavan.ivy.rootDisplay");

    IProjectConfigurationManager configMgr = fProject.getProjectConfigurationManager();
    try
    {
      IConfiguration config = configMgr.findConfiguration(IDisplayConfiguration.class.getName(), windowType);
      if (config != null)
      {
        // Wraps the stored configuration to read its window config and RichDialog id.
        WindowTypeConfig wtc = new WindowTypeConfig(config.getAsAnything(null));
        params.windowConfig = wtc.getWindowConfig();
        params.richDialogId = wtc.getRichDialogId();
        return true;
      }

      SystemWindowType sysType = SystemWindowType.getMatchFor(windowType);
      if (sysType == null)
      {
        return false;
      }

      // System types carry no stored window settings, so they get the factory default window
      // config.
      params.windowConfig = WindowConfigurationFactory.createDefault();
      params.richDialogId = sysType.getRichDialogId();
      return true;
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Provides a window configuration containing the parameters of the given local window definition as well as the
   * missing parameters from the target window type. If the given local config is the 'undefined config', the config
   * for the given target window type is returned.
   * @see ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager#getWindowConfig(ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow,
   *      ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration)
   */
  @Override
public IWindowConfiguration getWindowConfig(TargetWindow targetWindowDef, IWindowConfiguration localWindowConfig)
  {
    // For an unknown type name this is the factory default config, not the default system type's.
    IWindowConfiguration targetWindowConfiguration =
            getWindowConfigurationFromWindowType(targetWindowDef.getWindowType());
    if (localWindowConfig.isUndefined())
    {
      return targetWindowConfiguration;
    }

    // Title and applet page URI come from the local config unless null or blank; width and height
    // come from it only when above 0; centered, resizable, maximized and close-after-last-RD
    // always come from it. Example: local width 0 and height 600 against a target of 800x400 gives
    // 800x600.
    return WindowConfigurationFactory.createCustom(
            (localWindowConfig.getTitle() != null && localWindowConfig.getTitle().trim().length() > 0) ?
                    localWindowConfig.getTitle() :
                    targetWindowConfiguration.getTitle(), (localWindowConfig.getAppletPageUri() != null &&
                            localWindowConfig.getAppletPageUri().trim().length() > 0) ?
                    localWindowConfig.getAppletPageUri() :
                    targetWindowConfiguration.getAppletPageUri(),
            new Dimension(localWindowConfig.getWidth() > 0 ?
                    localWindowConfig.getWidth() :
                    targetWindowConfiguration.getWidth(), localWindowConfig.getHeight() > 0 ?
                    localWindowConfig.getHeight() :
                    targetWindowConfiguration.getHeight()), localWindowConfig.isCentered(),
            localWindowConfig.isResizable(), localWindowConfig.isMaximized(), localWindowConfig.doCloseAfterLastRd());
  }

  /**
   * Same lookup as configureFromWindowType but returns only the window config, and an unknown name
   * yields the factory default rather than null.
   */
  private IWindowConfiguration getWindowConfigurationFromWindowType(String windowType)
  {
    IProjectConfigurationManager configMgr = fProject.getProjectConfigurationManager();
    try
    {
      IConfiguration config = configMgr.findConfiguration(IDisplayConfiguration.class.getName(), windowType);
      if (config != null)
      {
        WindowTypeConfig wtc = new WindowTypeConfig(config.getAsAnything(null));
        return wtc.getWindowConfig();
      }
      return WindowConfigurationFactory.createDefault();
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
