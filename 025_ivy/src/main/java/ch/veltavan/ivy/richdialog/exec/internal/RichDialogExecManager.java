/*
 * Runs the rich dialog execution side of the engine as a managed singleton whose life is doStart
 * followed by doStop. doStart installs adapter factories, a global widget path factory and two
 * event mapping action providers, registers this object as the event dispatch action factory, adds
 * a panel class provider to the script manager, registers the look-and-feel property and display
 * configuration meta information, sets the log manager and starts a cleanup job. doStop takes most
 * of these back out and nulls the fields, so a later doStart builds fresh instances. Between the
 * two, it creates event dispatch actions and reports the number of running sessions through JMX.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.awtExt.LookAndFeelUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.config.eventmapping.AbstractWidgetPathFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingActionProvider;
import ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationInitializer;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchAction;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchActionFactory;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationRegistry;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.EventDispatchAction;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.WidgetPathFactoryImpl;
import ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions.IvyScriptCmsActionProvider;
import ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions.ProcessStartActionProvider;
import ch.veltavan.ivy.richdialog.exec.internal.script.UlcIvyScriptClassProvider;
import ch.veltavan.ivy.richdialog.exec.logger.RichApplicationLogManager;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogExecManager;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.ulc.IvyUlcLibraryValidator;
import ch.veltavan.util.IExceptionHandler;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.shared.logging.LogManager;

import java.awt.AWTError;
import java.awt.GraphicsEnvironment;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.swing.UIManager;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
@StartAfter({IRichDialogManager.class, IConfigurationManager.class})
@MBean(value = "ivy Engine:type=Rich Dialog Execution Manager", description = "Provides information about the execution of rich dialogs")
public class RichDialogExecManager extends AbstractManager implements IRichDialogExecManager,
        IEventDispatchActionFactory
{
  private IRichDialogManager fRichDialogManager;
  private IIvyScriptManager fScriptManager;
  private IEventMappingActionProvider fProcessStartActionProvider;
  private IEventMappingActionProvider fIvyScriptCmsActionProvider;
  private UlcIvyScriptClassProvider fPanelClassProvider;
  private AbstractWidgetPathFactory fWidgetPathFactory;
  private RichDialogPanelDescriptorAdapterFactory fRdPanelRuntimeAdapterFactory;
  private WindowTypeManagerAdapterFactory fWindowTypeManagerAdapterFactory;
  // Captured by each EventDispatchAction when it is created, so replacing it affects only actions
  // made afterwards.
  private IExceptionHandler exceptionHandler = new ExceptionHandler();
  private IApplicationConfigurationManager fAppConfigManager;
  private IConfigurationManager fConfigManager;

  // All four collaborators are required; the assertions check this only when assertions are
  // enabled.
  @Inject
  public RichDialogExecManager(IIvyScriptManager scriptManager, IRichDialogManager rdManager,
          IApplicationConfigurationManager appConfigManager, IConfigurationManager configManager)
  {
    assert scriptManager != null : "Parameter scriptManager must not be null";
    assert rdManager != null : "Parameter rdManager must not be null";
    assert appConfigManager != null : "Parameter appConfigManager must not be null";
    assert configManager != null : "Parameter configManager must not be null";

    fScriptManager = scriptManager;
    fRichDialogManager = rdManager;
    fAppConfigManager = appConfigManager;
    fConfigManager = configManager;
  }

  public void doStart(SubMonitor monitor) throws Exception
  {
    monitor = MonitorUtil.begin(monitor, "Starting RichDialogExecManager", 8);
    registerAdapters();
    if (Advisor.getAdvisor().isServer())
    {
      IvyUlcLibraryValidator.validate();
    }

    // Each helper below is built only when its field is still null, so an instance already present
    // is kept. doStop nulls the fields, so a restart creates new ones.
    if (fWidgetPathFactory == null)
    {
      fWidgetPathFactory = new WidgetPathFactoryImpl();
    }

    // Sets process-wide static state that doStop clears again with setInstance(null).
    AbstractWidgetPathFactory.setInstance(fWidgetPathFactory);
    monitor.worked(1);
    if (fProcessStartActionProvider == null)
    {
      fProcessStartActionProvider = new ProcessStartActionProvider();
    }
    fRichDialogManager.getMappingActionFactory().addProvider(fProcessStartActionProvider);

    if (fIvyScriptCmsActionProvider == null)
    {
      fIvyScriptCmsActionProvider = new IvyScriptCmsActionProvider();
    }
    fRichDialogManager.getMappingActionFactory().addProvider(fIvyScriptCmsActionProvider);
    monitor.worked(1);
    // From here on, event dispatch actions requested through the environment are made by
    // createEventDispatchAction below, until doStop sets the factory back to null.
    RichDialogExecEnvironment.getInstance().setEventDispatchActionFactory(this);

    if (fPanelClassProvider == null)
    {
      fPanelClassProvider = new UlcIvyScriptClassProvider(fRichDialogManager);
    }

    // Started before it is handed to the script manager. doStop does the reverse: it removes the
    // provider first and then stops it.
    fPanelClassProvider.start();
    fScriptManager.addClassProvider(fPanelClassProvider);
    monitor.worked(1);
    Set<String> lfClasses = getLookAndFeelClassNames();
    // Offers the collected class names as the enumeration of allowed values, with the given class
    // name as the default.
    fAppConfigManager.registerApplicationConfigurationProperty("ria.lookandfeel",
            "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel",
            UserInterfaceFormat.ENUMERATION, "lookAndFeel",
            lfClasses.toArray(new String[lfClasses.size()]));
    monitor.worked(1);
    fConfigManager.addMetaInformation(IDisplayConfiguration.class.getName(),
            new WindowTypeConfigurationClassMetaInformation());
    monitor.worked(1);
    LogManager.setLogManager(new RichApplicationLogManager());
    monitor.worked(1);
    RichApplicationInitializer.CleanUpJob.start();
    monitor.worked(1);
  }

  private void registerAdapters()
  {
    // Lazy creation keeps the same factory objects from registration until unregisterAdapters,
    // which needs those exact instances to remove them.
    if (fRdPanelRuntimeAdapterFactory == null)
    {
      fRdPanelRuntimeAdapterFactory = new RichDialogPanelDescriptorAdapterFactory();
    }

    if (fWindowTypeManagerAdapterFactory == null)
    {
      fWindowTypeManagerAdapterFactory = new WindowTypeManagerAdapterFactory();
    }

    IAdapterManager adapterMgr = IvyAdapterManager.getAdapterManager();
    adapterMgr.registerAdapters(fRdPanelRuntimeAdapterFactory, IRichDialog.class);
    // One factory instance serves both project types, so a single unregister call in
    // unregisterAdapters removes both registrations.
    adapterMgr.registerAdapters(fWindowTypeManagerAdapterFactory, IProject.class);
    adapterMgr.registerAdapters(fWindowTypeManagerAdapterFactory, IIvyProject.class);
  }

  private Set<String> getLookAndFeelClassNames()
  {
    // LinkedHashSet keeps insertion order and drops repeats. Enum values [A, B, C] are reversed to
    // C, B, A; installed [B, D] then add only D, giving C, B, A, D.
    Set<String> lfClassNames = new LinkedHashSet<String>();
    LookAndFeelUtil.LookAndFeel[] lookAndFeels = LookAndFeelUtil.LookAndFeel.values();
    // Reversing in place is harmless, because values() returns a new array on each call.
    ArrayUtils.reverse(lookAndFeels);
    for (LookAndFeelUtil.LookAndFeel lf : lookAndFeels)
    {
      lfClassNames.add(lf.getInfo().getClassName());
    }
    for (UIManager.LookAndFeelInfo installedLookAndFeel : getInstalledLookAndFeelsSafely())
    {
      lfClassNames.add(installedLookAndFeel.getClassName());
    }
    return lfClassNames;
  }

  private static UIManager.LookAndFeelInfo[] getInstalledLookAndFeelsSafely()
  {
    // In headless mode the list is left empty, so only the LookAndFeelUtil entries are offered.
    if (GraphicsEnvironment.isHeadless())
    {
      return new UIManager.LookAndFeelInfo[] {};
    }

    try
    {
      return UIManager.getInstalledLookAndFeels();
    }
    catch (AWTError e)
    {
      return new UIManager.LookAndFeelInfo[] {};
    }
  }

  public void doStop(SubMonitor monitor)
  {
    // Teardown runs roughly in reverse of doStart. The class provider is taken out of the script
    // manager before it is stopped.
    RichApplicationInitializer.CleanUpJob.stop();
    // Assumes doStart ran; if it did not, fPanelClassProvider is null and the stop call on the
    // next line throws.
    fScriptManager.removeClassProvider(fPanelClassProvider);
    fPanelClassProvider.stop();
    fPanelClassProvider = null;
    RichDialogExecEnvironment.getInstance().setEventDispatchActionFactory(null);

    fRichDialogManager.getMappingActionFactory().removeProvider(fProcessStartActionProvider);
    fRichDialogManager.getMappingActionFactory().removeProvider(fIvyScriptCmsActionProvider);
    fProcessStartActionProvider = null;
    fIvyScriptCmsActionProvider = null;

    fWidgetPathFactory = null;
    AbstractWidgetPathFactory.setInstance(null);
    unregisterAdapters();
    fConfigManager.removeMetaInformation(IDisplayConfiguration.class.getName());
  }

  private void unregisterAdapters()
  {
    IAdapterManager adapterMgr = IvyAdapterManager.getAdapterManager();
    adapterMgr.unregisterAdapters(fRdPanelRuntimeAdapterFactory);
    adapterMgr.unregisterAdapters(fWindowTypeManagerAdapterFactory);

    fRdPanelRuntimeAdapterFactory = null;
    fWindowTypeManagerAdapterFactory = null;
  }

  public String getName()
  {
    return "Rich Dialog Execution Manager";
  }

  @Override
  public void terminateAllRichApplications()
  {
    RichApplicationRegistry.terminateAll();
  }

  @Override
  public IEventDispatchAction createEventDispatchAction(ULCComponent component)
  {
    // Each call gives a new action for the component, holding the exception handler current at
    // that moment.
    return new EventDispatchAction(component, exceptionHandler);
  }

  @Override
  public void setExceptionHandler(IExceptionHandler _exceptionHandler)
  {
    // Not checked for null; a null value is passed unchanged to every action created afterwards.
    exceptionHandler = _exceptionHandler;
  }

  // Package-private, but published as a JMX attribute by the annotation.
  @MAttribute(description = "Number of running rich dialog sessions (clients).")
  int getRichDialogSessions()
  {
    // Counts the registry entries at the time of the call, so the value is a snapshot.
    return RichApplicationRegistry.getAllRichApplications().size();
  }
}
