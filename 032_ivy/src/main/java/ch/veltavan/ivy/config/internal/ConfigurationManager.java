/*
 * Manages configuration for process model versions. It keeps a fixed table of known configuration
 * class descriptions, a registry of meta information per configuration class name, and a
 * concurrent cache of project configuration managers, each backed by the "config" content
 * management system of one process model version. doStart registers adapter factories, builds the
 * class table, adds meta information for global variables and environments, registers this object
 * as a project manager provider, and hooks up the application configuration listener, the cluster
 * clear-cache receiver and the resource listener; doStop undoes these and empties the maps.
 * Content management events are routed to the cached manager whose CMS identifier matches; that
 * manager's cache is updated and a ConfigurationEvent goes out through the notifier. Deleting
 * applications, process models or versions evicts cache entries.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.io.IModificationListener;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.io.ModificationNotifier;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.config.ConfigId;
import ch.veltavan.ivy.config.ConfigurationEvent;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.environment.internal.EnvironmentMetaInformation;
import ch.veltavan.ivy.globalvars.internal.GlobalVariableMetaInformation;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.lookup.restricted.IProjectManager;
import ch.veltavan.ivy.lookup.restricted.IProjectManagerProvider;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.SubMonitor;
import org.jgroups.util.RspList;

/**
 * <p>
 * See {@link IConfigurationManager} for more details.
 * </p>
 *
 */
@SuppressWarnings("nls")
@Singleton
@StartAfter(IApplicationConfigurationManager.class)
public class ConfigurationManager extends AbstractManager implements IConfigurationManager,
    ContentManagementEventListener, IProjectManagerProvider<IProjectConfigurationManager>
{

  private static final Logger LOGGER = Logger.getClassLogger(ConfigurationManager.class);

  /**
   * Each row holds three strings, passed in order to the ConfigurationClassDesc constructor: a
   * qualified type name, a slash-separated category label and a path starting with a slash. The
   * map key is whatever desc.getName() returns, so two rows with the same name would leave only
   * the later one.
   */
  private static final String[][] sClassDescriptionsRaw =
  {
      { "java.lang.Boolean", "Formats/Boolean", "/BooleanFormat" },
      { "java.lang.Number", "Formats/Number", "/NumberFormat" },
      { "java.lang.String", "Formats/String", "/StringFormat" },
      { "ch.veltavan.ivy.scripting.objects.Date", "Formats/Date", "/DateFormat" },
      { "ch.veltavan.ivy.scripting.objects.DateTime", "Formats/DateTime", "/DateTimeFormat"},
      { "ch.veltavan.ivy.scripting.objects.Time", "Formats/Time", "/TimeFormat" },
      { "ch.veltavan.ivy.ulc.server.ULCDateDataType2", "Widget Input Validation/Date", "/DateWidgetValidation" },
      { "ch.veltavan.ivy.ulc.server.ULCDateTimeDataType2", "Widget Input Validation/DateTime", "/DateTimeWidgetValidation" },
      { "ch.veltavan.ivy.ulc.server.ULCNumberDataType2", "Widget Input Validation/Number", "/NumberWidgetValidation" },
      { "ch.veltavan.ivy.ulc.server.ULCPercentDataType2", "Widget Input Validation/Percent", "/PercentWidgetValidation" },
      {
        "ch.veltavan.ivy.ulc.server.ULCRegularExpressionDataType2",
        "Widget Input Validation/String (RegEx)",
        "/RegexWidgetValidation" },
      { "ch.veltavan.ivy.ulc.server.ULCTimeDataType2", "Widget Input Validation/Time", "/TimeWidgetValidation" },
      {
        "ch.veltavan.ivy.richdialog.widgets.containers.RContainer",
        "Style/General/RContainer",
        "/ContainerStyle" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RBorderLayoutPane", "Style/Container Widgets/RBorderLayoutPane", "/ContainerStyle/RBorderLayoutPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RBoxLayoutPane", "Style/Container Widgets/RBoxLayoutPane", "/ContainerStyle/RBoxLayoutPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RBoxPane", "Style/Container Widgets/RBoxPane", "/ContainerStyle/RBoxPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RCardPane", "Style/Container Widgets/RCardPane", "/ContainerStyle/RCardPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RCollapsiblePane", "Style/Container Widgets/RCollapsiblePane", "/ContainerStyle/RCollapsiblePane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RFlowLayoutPane", "Style/Container Widgets/RFlowLayoutPane", "/ContainerStyle/RFlowLayoutPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RGridBagLayoutPane", "Style/Container Widgets/RGridBagLayoutPane", "/ContainerStyle/RGridBagLayoutPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RGridLayoutPane", "Style/Container Widgets/RGridLayoutPane", "/ContainerStyle/RGridLayoutPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RScrollPane", "Style/Container Widgets/RScrollPane", "/ContainerStyle/RScrollPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RSplitPane", "Style/Container Widgets/RSplitPane", "/ContainerStyle/RSplitPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RTabbedPane", "Style/Container Widgets/RTabbedPane", "/ContainerStyle/RTabbedPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RTaskPane", "Style/Container Widgets/RTaskPane", "/ContainerStyle/RTaskPane" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RTaskPaneContainer", "Style/Container Widgets/RTaskPaneContainer", "/ContainerStyle/RTaskPaneContainer" },
      { "ch.veltavan.ivy.richdialog.widgets.containers.RToolBar", "Style/Container Widgets/RToolBar", "/ContainerStyle/RToolBar" },
      {
        "ch.veltavan.ivy.richdialog.widgets.components.RWidget",
        "Style/General/RWidget",
        "/ComponentStyle" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RButton", "Style/Component Widgets/RButton", "/ComponentStyle/RButton" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RCheckBox", "Style/Component Widgets/RCheckBox" , "/ComponentStyle/RCheckBox"},
      { "ch.veltavan.ivy.richdialog.widgets.components.RComboBox", "Style/Component Widgets/RComboBox", "/ComponentStyle/RComboBox" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RDatePicker", "Style/Component Widgets/RDatePicker", "/ComponentStyle/RDatePicker" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RFiller", "Style/Component Widgets/RFiller", "/ComponentStyle/RFiller" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RHtmlPane", "Style/Component Widgets/RHtmlPane", "/ComponentStyle/RHtmlPane" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RHyperlink", "Style/Component Widgets/RHyperlink", "/ComponentStyle/RHyperlink" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RLabel", "Style/Component Widgets/RLabel", "/ComponentStyle/RLabel" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RList", "Style/Component Widgets/RList", "/ComponentStyle/RList" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RLookupTextField", "Style/Component Widgets/RLookupTextField", "/ComponentStyle/RLookupTextField" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RPasswordField", "Style/Component Widgets/RPasswordField", "/ComponentStyle/RPasswordField" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RProgressBar", "Style/Component Widgets/RProgressBar", "/ComponentStyle/RProgressBar" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RRadioButton", "Style/Component Widgets/RRadioButton", "/ComponentStyle/RRadioButton" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RScrollBar", "Style/Component Widgets/RScrollBar", "/ComponentStyle/RScrollBar" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RSlider", "Style/Component Widgets/RSlider", "/ComponentStyle/RSlider" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RTable", "Style/Component Widgets/RTable", "/ComponentStyle/RTable" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RTableCell", "Style/Component Widgets/RTableCell", "/ComponentStyle/RTableCell" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RTableTree", "Style/Component Widgets/RTableTree", "/ComponentStyle/RTableTree" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RTextArea", "Style/Component Widgets/RTextArea", "/ComponentStyle/RTextArea" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RTextField", "Style/Component Widgets/RTextField", "/ComponentStyle/RTextField" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RToggleButton", "Style/Component Widgets/RToggleButton", "/ComponentStyle/RToggleButton" },
      { "ch.veltavan.ivy.richdialog.widgets.components.RTree", "Style/Component Widgets/RTree", "/ComponentStyle/RTree" },
      { "ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RComboBoxCellWidget", "Style/Table Cell Widgets/RComboBoxCellWidget", "/ComponentStyle/RComboBoxCellWidget" },
      { "ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RTextFieldCellWidget", "Style/Table Cell Widgets/RTextFieldCellWidget", "/ComponentStyle/RTextFieldCellWidget" },
      { "ch.veltavan.ivy.richdialog.widgets.menus.RCheckBoxMenuItem", "Style/Component Widgets/RCheckBoxMenuItem", "/ComponentStyle/RCheckBoxMenuItem" },
      { "ch.veltavan.ivy.richdialog.widgets.menus.RMenuItem", "Style/Component Widgets/RMenuItem", "/ComponentStyle/RMenuItem" },
      { "ch.veltavan.ivy.richdialog.widgets.menus.RRadioButtonMenuItem", "Style/Component Widgets/RRadioButtonMenuItem", "/ComponentStyle/RRadioButtonMenuItem" },
      {
        "ch.veltavan.ivy.application.restricted.IEnvironment",
        "Environments",
        "/Environments" },
      {
        "ch.veltavan.ivy.application.restricted.IGlobalVariable",
        "Global Variables",
        "/GlobalVariables" },
      {
        "ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration",
        "Window Types",
        "/RichDialogWindowTypes" },
      {
        "ch.veltavan.ivy.renderer.internal.smart.table.SmartTableRenderer",
        "Renderers/Smart Table",
        "/SmartTable" }
  };

  /**
   * Null until doStart calls initClassDescriptions. Every method that reads it, including
   * addMetaInformation through isConfigurationClass, therefore needs doStart to have run first;
   * before that they throw NullPointerException.
   */
  private Map<String, ConfigurationClassDesc> fClassDescriptions;

  /*
   * Meta information for configuration classes.
   */
  private Map<String, IConfigurationClassMetaInformation> fMetaInformationLookUp = new HashMap<>();

  /**
   * Filled lazily by getProjectConfigurationManager and emptied by the application configuration
   * listener and by doStop. The concurrent map and putIfAbsent keep a single manager per version
   * when lookups race. Every value stored here is a ProjectConfigurationManagerCms, which the
   * casts in event and clearCacheBecauseItWasClearOnAnOtherClusterNode rely on.
   */
  private ConcurrentMap<IProcessModelVersion, IProjectConfigurationManager> fProjectManagerLookUp = new ConcurrentHashMap<>();

  /**
   * Created once in the constructor, because doStop unregisters adapters by passing this same
   * instance.
   */
  private ProjectConfigurationManagerAdapterFactory fConfigMgrAdapterFactory;

  private ResourceAdapterFactory fResourceAdapterFactory;

  private final IContentManagement fContentManagement;

  /**
   * Listeners may be registered globally or together with one project configuration manager;
   * informListeners passes the manager the event belongs to as the second argument of
   * notifyListeners.
   */
  private ModificationNotifier<ConfigurationEvent, IProjectConfigurationManager> fNotifier = new ModificationNotifier<>();

  private final IClusterManager fClusterManager;

  private final IApplicationConfigurationManager fApplicationConfigurationManager;
  /**
   * Kept as a field so doStop can remove the very instance that doStart added.
   */
  private ApplicationConfigurationListener fApplicationConfigurationListener;

  /**
   * Added to and removed from the resource persistency service of the application configuration
   * manager in doStart and doStop.
   */
  private IResourceChangeListener resourceListener;

  @Inject
  public ConfigurationManager(IContentManagement cm,
          IApplicationConfigurationManager applicationConfigurationManager, IClusterManager clusterManager)
  {
    fApplicationConfigurationListener = new ApplicationConfigurationListener();
    fResourceAdapterFactory = new ResourceAdapterFactory();
    fConfigMgrAdapterFactory = new ProjectConfigurationManagerAdapterFactory(this);
    resourceListener = new ConfigurationResourceChangeListener(this);

    assert clusterManager != null : "Parameter clusterManager must not be null";
    assert applicationConfigurationManager != null : "Parameter applicationConfigurationManager must not be null";
    assert cm != null : "Parameter cm must not be null";

    fContentManagement = cm;
    fApplicationConfigurationManager = applicationConfigurationManager;
    fClusterManager = clusterManager;

    // Registration happens at construction, not in doStart, so events can arrive before start;
    // event then scans an empty cache and does nothing.
    fContentManagement.addModificationListener(this);
  }

  /**
   * Rejects null arguments with IllegalArgumentException and a second registration for the same
   * name with IllegalStateException. Names outside the fixed class table are still stored and only
   * logged at debug level. The backing HashMap has no synchronization.
   */
  @Override
  public void addMetaInformation(String configurationClass, IConfigurationClassMetaInformation metaInformation)
  {
    if (configurationClass == null)
    {
      throw new IllegalArgumentException("Configuration class name must not be null");
    }

    if (metaInformation == null)
    {
      throw new IllegalArgumentException("Meta information must not be null");
    }

    // Because doStart adds two entries, running doStart again without doStop in between would fail
    // here; doStop removes and clears them.
    if (fMetaInformationLookUp.containsKey(configurationClass))
    {
      throw new IllegalStateException("Meta information for configuration class <" + configurationClass
              + "> is already registered");
    }

    if (!isConfigurationClass(configurationClass))
    {
      LOGGER.debug("Adding configuration meta information for unknown configuration class: "
              + configurationClass);
    }

    fMetaInformationLookUp.put(configurationClass, metaInformation);
  }

  /**
   * Returns null for names that were never registered or have been removed.
   */
  @Override
  public IConfigurationClassMetaInformation getMetaInformation(String configurationClass)
  {
    return fMetaInformationLookUp.get(configurationClass);
  }

  /**
   * Removing a name that has no entry is a silent no-op; only a null name is rejected.
   */
  @Override
  public void removeMetaInformation(String configurationClass)
  {
    if (configurationClass == null)
    {
      throw new IllegalArgumentException("Configuration class name must not be null");
    }

    if (!isConfigurationClass(configurationClass))
    {
      LOGGER.debug("Removing configuration meta information for unknown configuration class: "
              + configurationClass);
    }

    fMetaInformationLookUp.remove(configurationClass);
  }

  @Override
  public IProjectConfigurationManager getProjectConfigurationManager(IProject project)
          throws PersistencyException
  {
    // Resolves the workspace project to its process model version, then uses the cache-or-create
    // path below.
    IProcessModelVersion processModelVersion = ApplicationConfigurationManagerNavigationUtil
            .getProcessModelVersion(project);

    return getProjectConfigurationManager(processModelVersion);
  }

  /**
   * Returns the cached manager if present. Otherwise it looks up the "config" CMS of the version,
   * throws PersistencyException if there is none, and creates a new
   * ProjectConfigurationManagerCms.
   */
  IProjectConfigurationManager getProjectConfigurationManager(IProcessModelVersion processModelVersion)
          throws PersistencyException
  {
    IProjectConfigurationManager mgr = fProjectManagerLookUp.get(processModelVersion);
    if (mgr != null)
    {
      return mgr;
    }

    IContentManagementSystem cms = fContentManagement.findCms(processModelVersion, "config");
    if (cms == null)
    {
      throw new PersistencyException("No configuration cms found for process model version '"
              + processModelVersion + "'");
    }

    // Created before the map insert, so under concurrent calls for the same version more than one
    // manager may be built, but only one is kept.
    mgr = new ProjectConfigurationManagerCms(this, cms);

    IProjectConfigurationManager alreadyExistingManager = fProjectManagerLookUp.putIfAbsent(
            processModelVersion, mgr);
    // Example: threads A and B both miss the cache and create managers MA and MB; A's putIfAbsent
    // stores MA and returns null, B's returns MA, so both callers get MA and MB is dropped.
    if (alreadyExistingManager != null)
    {
      // already added in meantime
      return alreadyExistingManager;
    }

    // not added manager in cache yet, lets use just created one
    return mgr;
  }

  /**
   * Initializes {@link ConfigurationClassDesc configuration class descriptions}.
   */
  private void initClassDescriptions()
  {
    // A new map is built on every start. Views handed out earlier by getConfigurationClassNames
    // keep pointing at the previous map, which doStop has already cleared.
    fClassDescriptions = new HashMap<>();

    for (String[] element : sClassDescriptionsRaw)
    {
      ConfigurationClassDesc desc = new ConfigurationClassDesc(element[0], element[1], element[2]);
      fClassDescriptions.put(desc.getName(), desc);
    }
  }

  @Override
  public boolean isConfigurationClass(String configurationClass)
  {
    // True only for names in the fixed table; after doStop the table is empty, so every name
    // yields false.
    return fClassDescriptions.containsKey(configurationClass);
  }

  @Override
  public Set<String> getConfigurationClassNames()
  {
    // A read-only live view: it reflects the clear in doStop but not the map that a later start
    // replaces it with.
    return Collections.unmodifiableSet(fClassDescriptions.keySet());
  }

  /**
   * 
   * @return a collection of ConfigurationClassDesc
   */
  Collection<ConfigurationClassDesc> getConfigurationClassDescriptions()
  {
    return Collections.unmodifiableCollection(fClassDescriptions.values());
  }

  /**
   * Order matters: initClassDescriptions must run before addMetaInformation, which calls
   * isConfigurationClass on the class table.
   */
  protected void doStart(SubMonitor progress) throws Exception
  {
    // register adapters to create configuration elements from
    // non config objects (e.g. IProject, IFile, etc.)
    IAdapterManager adapterMgr = IvyAdapterManager.getAdapterManager();
    // This factory adapts from projects, process model versions and project configuration
    // managers; the next factory adapts from project configuration managers, configuration classes
    // and configurations.
    adapterMgr.registerAdapters(fConfigMgrAdapterFactory, IProject.class);
    adapterMgr.registerAdapters(fConfigMgrAdapterFactory, IProcessModelVersion.class);
    adapterMgr.registerAdapters(fConfigMgrAdapterFactory, IProjectConfigurationManager.class);
    adapterMgr.registerAdapters(fResourceAdapterFactory, IProjectConfigurationManager.class);
    adapterMgr.registerAdapters(fResourceAdapterFactory, IConfigurationClass.class);
    adapterMgr.registerAdapters(fResourceAdapterFactory, IConfiguration.class);

    initClassDescriptions();

    addMetaInformation(IGlobalVariable.class.getName(), new GlobalVariableMetaInformation());
    addMetaInformation(IEnvironment.class.getName(), new EnvironmentMetaInformation());

    // From here on CaseScope can ask getProjectManagerFor for ProjectConfigurationManagerCms
    // instances.
    CaseScope.addProjectManagerProvider(this);

    fApplicationConfigurationManager.addApplicationConfigurationListener(fApplicationConfigurationListener);

    // Incoming ClearCacheOfProjectConfigurationMessage instances are handled by a receiver given
    // this manager, and that receiver can call clearCacheBecauseItWasClearOnAnOtherClusterNode.
    fClusterManager.getClusterChannel().registerMessageReceiver(ClearCacheOfProjectConfigurationMessage.class,
            new ClearCacheMessageReceiver(this, fClusterManager));
    fApplicationConfigurationManager.getResourcePersistencyService().addResourceChangeListener(resourceListener);
  }

  protected void doStop(SubMonitor progress) throws Exception
  {
    // Listeners and receivers are detached before the maps are cleared, so callbacks arriving
    // during shutdown find empty maps rather than half-cleared ones.
    fApplicationConfigurationManager.getResourcePersistencyService().removeResourceChangeListener(resourceListener);
    fClusterManager.getClusterChannel().unregisterMessageReceiver(ClearCacheOfProjectConfigurationMessage.class);
    fApplicationConfigurationManager.removeApplicationConfigurationListener(fApplicationConfigurationListener);
    IvyAdapterManager.getAdapterManager().unregisterAdapters(fConfigMgrAdapterFactory);
    IvyAdapterManager.getAdapterManager().unregisterAdapters(fResourceAdapterFactory);

    removeMetaInformation(IGlobalVariable.class.getName());
    removeMetaInformation(IEnvironment.class.getName());

    CaseScope.removeProjectManagerProvider(this);

    // Cleared rather than set to null, so after stop the lookups return false or empty instead of
    // throwing.
    fClassDescriptions.clear();
    fProjectManagerLookUp.clear();
    fMetaInformationLookUp.clear();
  }

  public String getName()
  {
    return "Configuration Manager";
  }

  /*
   * @see ch.veltavan.ivy.cm.event.ContentManagementEventListener#event(ch.veltavan.ivy.cm.event.ContentManagementEvent)
   */
  @Override
  public void event(ContentManagementEvent event)
  {
    // Only events about content objects can change a configuration; all other events are ignored.
    if (!event.isContentObject())
    {
      return;
    }

    boolean isEventSourceConfigCms = false;
    ProjectConfigurationManagerCms cmsConfMgr = null;
    // Linear scan for the cached manager whose CMS identifier equals that of the event's CMS. Only
    // the first match is used.
    for (IProjectConfigurationManager mgr : fProjectManagerLookUp.values())
    {
      cmsConfMgr = (ProjectConfigurationManagerCms) mgr;
      if (cmsConfMgr.getCms().getIdentifier().equals(((IContentManagementSystem) event.cms()).getIdentifier()))
      {
        isEventSourceConfigCms = true;
        // clear cache
        cmsConfMgr.updateCache(event.getCoUri(), ModificationKind.valueOf(event.kind().name()));
        break;
      }
    }

    // inform listeners
    if (isEventSourceConfigCms && (cmsConfMgr != null))
    {
      // cmsConfMgr still holds the last manager cast in the loop even when nothing matched, so the
      // flag, not the null check, decides whether listeners are told.
      informListeners(event, cmsConfMgr);
    }
  }

  /**
   * Splits the content object URI at its last slash: the part before it locates the configuration
   * class, and the part after it is the configuration name. Example: "/a/b/c" gives parent "/a/b"
   * and name "c".
   */
  private void informListeners(ContentManagementEvent event, ProjectConfigurationManagerCms cmsConfMgr)
  {
    String uri = event.getCoUri();

    // Without a URI neither class nor name can be derived, so the event is only logged.
    if (uri == null)
    {
      LOGGER.warn("{0} configuration event without URI received. Could not inform potential listeners.",
              new Object[] { cmsConfMgr });
      return;
    }

    // A URI without any slash gives cut = -1, and substring(0, -1) then throws
    // StringIndexOutOfBoundsException.
    int cut = uri.lastIndexOf('/');
    String parentUri = uri.substring(0, cut);

    try
    {
      IConfigurationClass configClass = cmsConfMgr.getConfigurationClassByUri(parentUri);
      // If no configuration class sits at the parent URI, no listener is notified.
      if (configClass != null)
      {
        String configClassName = configClass.getName();

        String configName = uri.substring(cut + 1);

        ConfigId configId = new ConfigId(configClassName, configName);

        ConfigurationEvent configEvent = new ConfigurationEvent(configId, ModificationKind.valueOf(event.kind().name()),
                cmsConfMgr);
        fNotifier.notifyListeners(configEvent, cmsConfMgr);
      }
    }
    catch (PersistencyException ex)
    {
      // The failure is logged and not rethrown, so the content management event delivery that
      // called event is not interrupted.
      LOGGER.error(ex);
    }
  }

  /*
   * @see ch.veltavan.ivy.config.IConfigurationManager#addModificationListener(ch.veltavan.io.IModificationListener)
   */
  @Override
  public void addModificationListener(IModificationListener<ConfigurationEvent> listener)
  {
    // Registers a listener that is not tied to any project configuration manager.
    fNotifier.addListener(listener);
  }

  public void addModificationListener(IModificationListener<ConfigurationEvent> listener,
          IProjectConfigurationManager projectConfigManager)
  {
    // Registers a listener together with one project configuration manager.
    fNotifier.addListener(listener, projectConfigManager);
  }

  /*
   * @see ch.veltavan.ivy.config.IConfigurationManager#removeModificationListener(ch.veltavan.io.IModificationListener)
   */
  @Override
  public void removeModificationListener(IModificationListener<ConfigurationEvent> listener)
  {
    fNotifier.removeListener(listener);
  }

  public boolean isProviderFor(Class<? extends IProjectManager> type)
  {
    // Exact class equality: interfaces, supertypes or subclasses of ProjectConfigurationManagerCms
    // give false.
    return type.equals(ProjectConfigurationManagerCms.class);
  }

  /*
   * @see ch.veltavan.ivy.lookup.restricted.IProjectManagerProvider#getProjectManagerFor(org.eclipse.core
   * .resources.IProject, java.lang.Class)
   */
  @Override
  public IProjectConfigurationManager getProjectManagerFor(IProject project,
          Class<? extends IProjectManager> type)
  {
    // Returns null for any other requested type. A PersistencyException is wrapped in
    // RuntimeException because this provider method declares no checked exceptions.
    if (isProviderFor(type))
    {
      try
      {
        return getProjectConfigurationManager(project);
      }
      catch (PersistencyException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return null;
  }

  void sendClearCacheMessageToOtherClusterNodes(long processModelVersionIdentifier)
  {
    // Sends to every cluster node except this one and then throws a RuntimeException if any
    // response reports an error or a timeout.
    RspList<?> responses = fClusterManager.getClusterChannel().sendMessageToAllExceptMySelf(
            new ClearCacheOfProjectConfigurationMessage(processModelVersionIdentifier));
    ClusterChannelResponseMessage.throwRuntimeExceptionIfThereAreErrorsOrTimeouts(responses,
            "Could not send clear cache message to other cluster nodes");

  }

  /**
   * Finds the cached manager by the numeric version id, not by object identity, and clears only
   * that manager's local cache. It reports success even when no cached manager matches, since
   * there is then nothing to clear.
   */
  ClusterChannelResponseMessage clearCacheBecauseItWasClearOnAnOtherClusterNode(long processModelVersionId)
  {
    ProjectConfigurationManagerCms config = null;
    for (Map.Entry<IProcessModelVersion, IProjectConfigurationManager> entry : fProjectManagerLookUp.entrySet())
    {
      if (entry.getKey().getId() == processModelVersionId)
      {
        config = (ProjectConfigurationManagerCms) entry.getValue();
        break;
      }
    }
    if (config != null)
    {
      config.clearCacheOnLocalClusterNode();
    }
    return ClusterChannelResponseMessage.SUCCESS_RESPONSE_MESSAGE;
  }

  /**
   * Turns application configuration changes into cache evictions: a deleted application or process
   * model removes all versions under it, and a changed or deleted version is removed if its
   * release state is DELETED.
   */
  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      // The object key is cast to Long, so this code expects numeric keys for these object kinds.
      if (event.getObjectKind() == IApplication.class && event.getKind() == ModificationKind.DELETED)
      {
        applicationDeleted((Long) event.getObjectKey());
      }
      else if (event.getObjectKind() == IProcessModel.class && event.getKind() == ModificationKind.DELETED)
      {
        processModelDeleted((Long) event.getObjectKey());
      }
      else if (event.getObjectKind() == IProcessModelVersion.class
              && (event.getKind() == ModificationKind.CHANGED || event.getKind() == ModificationKind.DELETED))
      {
        processModelVersionChanged((Long) event.getObjectKey());
      }
    }

    /**
     * Removes only the entry whose id matches and whose release state reads DELETED; a changed
     * version in any other state stays cached. Removing during iteration is allowed by the
     * ConcurrentHashMap key set, and the loop stops after the first removal.
     */
    private void processModelVersionChanged(Long processModelIdentifier)
    {
      for (IProcessModelVersion pmv : fProjectManagerLookUp.keySet())
      {
        try
        {
          if (processModelIdentifier.equals(pmv.getId()))
          {
            if (pmv.getReleaseState() == ReleaseState.DELETED)
            {
              fProjectManagerLookUp.remove(pmv);
              break;
            }
          }

        }
        catch (PersistencyException ex)
        {
          // An unreadable release state is logged and the scan goes on with the next version.
          LOGGER.error("Can't get release state of PMV ''{0}''", ex, new Object[] { Long.valueOf(pmv.getId()) });
        }
      }
    }

    /**
     * Removes every cached version of the deleted process model. No break here, because one
     * process model can have several cached versions.
     */
    private void processModelDeleted(Long processModelId)
    {
      for (IProcessModelVersion pmv : fProjectManagerLookUp.keySet())
      {
        try
        {
          IProcessModel processModel = null;
          try
          {
            processModel = pmv.getProcessModel();
          }
          catch (PersistentObjectDeletedException ex)
          {
            // already deleted, treated as no process model
          }
          // A version whose process model is already gone is evicted too, as it can no longer be
          // tied to any model.
          if (processModel == null || processModelId.equals(processModel.getId()))
          {
            fProjectManagerLookUp.remove(pmv);
          }
        }
        catch (PersistencyException ex)
        {
          LOGGER.error("Can't get PM of PMV ''{0}''", ex, new Object[] { Long.valueOf(pmv.getId()) });
        }
      }
    }

    /**
     * Same eviction pattern as processModelDeleted, one level up: every cached version of the
     * deleted application goes, as does any version whose application cannot be loaded.
     */
    private void applicationDeleted(Long applicationId)
    {
      for (IProcessModelVersion pmv : fProjectManagerLookUp.keySet())
      {
        try
        {
          IApplication application = null;
          try
          {
            application = pmv.getApplication();
          }
          catch (PersistentObjectDeletedException ex)
          {
            // already deleted, treated as no application
          }
          // A null application comes from PersistentObjectDeletedException above and also leads to
          // eviction.
          if (application == null || applicationId.equals(application.getId()))
          {
            fProjectManagerLookUp.remove(pmv);
          }
        }
        catch (PersistencyException ex)
        {
          LOGGER.error("Can't get application of PMV ''{0}''", ex, new Object[] { Long.valueOf(pmv.getId()) });
        }
      }
    }
  }
}
