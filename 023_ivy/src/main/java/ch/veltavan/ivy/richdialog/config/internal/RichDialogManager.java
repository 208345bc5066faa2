/*
 * Provides rich dialogs per project on top of the user dialog layer: each project's rich dialog
 * manager is built from the user dialog manager's project model for the same process model
 * version, and listener and external-dialog calls are passed straight through to the user dialog
 * manager. The constructor registers the instance as a searchable system with every rich dialog
 * field. doStart then registers the adapter factory for process model versions and projects, adds
 * the instance as a CaseScope project manager provider and loads the ULC view technology
 * configuration, and doStop undoes these. Resource checks depend on that configuration and so need
 * a started manager. Each project rich dialog manager also serves as the search space for its
 * project.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.lookup.restricted.IProjectManager;
import ch.veltavan.ivy.lookup.restricted.IProjectManagerProvider;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.richdialog.config.IExternalRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.config.RichDialogSearchField;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingActionFactory;
import ch.veltavan.ivy.richdialog.config.impl.EventMappingActionFactory;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.RichDialogDescriptorManager;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.search.internal.SearchManager;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.SearchScope;
import ch.veltavan.ivy.search.restricted.SearchUtil;
import ch.veltavan.ivy.search.restricted.SearchableSystemDelegate;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The rich dialog manager. There is one project manager per ivy project. Responsibility is to manage rich dialog
 * descriptors and rich dialogs.
 */
@Singleton
@StartAfter(IUserDialogManager.class)
public class RichDialogManager
        extends AbstractResourceDataModelProvider<IProjectRichDialogManager, IProjectRichDialog>
        implements IRichDialogManager, IProjectManagerProvider<IProjectRichDialogManager>
{
  private static final Logger LOGGER = Logger.getClassLogger(RichDialogManager.class);
  private final IIvyScriptClassRepository globalClassRepository;
  private final ISearchManager searchManager;
  private final IUserDialogManager userDialogManager;
  private final RichDialogDescriptorManager descriptorManager;
  private final ViewTechnologyConfigurationRegistry viewTechConfigurationRegistry;
  /**
   * Set only between doStart and doStop; its source folder decides which resources belong to this
   * data model.
   */
  private IViewTechnologyConfiguration ulcConfiguration;

  /**
   * Created in the constructor and kept for the whole lifetime, so doStop can unregister the same
   * factory that doStart registered.
   */
  private ProjectRichDialogManagerAdapterFactory projectRdManagerAdapterFactory;

  /**
   * Holds the full set of RichDialogSearchField constants, built in setupSearchableSystem.
   */
  private SearchableSystemDelegate<RichDialogSearchField> searchableSystemDelegate;

  /**
   * Create a new RichDialogManager.
   * 
   * @param dmpManager the lower level DataModelProviderManager
   */
  @Inject
  public RichDialogManager(IResourceDataModelProviderManager dmpManager,
          IUserDialogManager _userDialogManager,
          RichDialogDescriptorManager _descriptorManager,
          IIvyScriptManager _ivyScriptmanager,
          ISearchManager _searchManager,
          ViewTechnologyConfigurationRegistry _viewTechnologyConfigurationRegistry)
  {
    super(dmpManager, DataModel.RICH_DIALOG);
    userDialogManager = _userDialogManager;
    descriptorManager = _descriptorManager;
    // Only the global class repository is kept; it is handed to each external binary rich dialog.
    globalClassRepository = _ivyScriptmanager.getGlobalIvyScriptClassRepository();
    searchManager = _searchManager;
    viewTechConfigurationRegistry = _viewTechnologyConfigurationRegistry;
    projectRdManagerAdapterFactory = new ProjectRichDialogManagerAdapterFactory(this);
    // Registers this instance with the search manager during construction, before doStart has run.
    setupSearchableSystem();
  }

  @Override
  public IExternalRichDialog createExternalBinaryRichDialog(String richDialogId, ClassLoader classLoader)
          throws ResourceDataModelException
  {
    // The descriptor is loaded from the given class loader, not from project storage, so the
    // dialog needs no workspace project.
    IRichDialogDescriptor binaryDescriptor = descriptorManager.getDescriptorForBinary(richDialogId, classLoader, null);
    return new ExternalBinaryRichDialog(richDialogId, classLoader, globalClassRepository, binaryDescriptor);
  }

  @Override
  protected IProjectRichDialogManager createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    // Each project rich dialog manager wraps the user dialog model of the same process model
    // version, which is why this provider starts after IUserDialogManager.
    IProjectUserDialogManager projectUserDialogManager = userDialogManager.getProjectDataModelFor(processModelVersion);
    return new ProjectRichDialogManager(this, projectUserDialogManager);
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // A resource qualifies only if it lies under the ULC source folder and the user dialog manager
    // also accepts it; the cheap folder check runs first.
    if (!hasUlcSourceFolder(resource))
    {
      return false;
    }
    return userDialogManager.isDataModelResource(resource);
  }

  private boolean hasUlcSourceFolder(IResource resource)
  {
    // Compares the ULC source folder segment by segment with the resource's project-relative path;
    // the configuration must already be loaded by doStart.
    return ulcConfiguration.getSourceFolder().isPrefixOf(resource.getProjectRelativePath());
  }

  public boolean hasDataModelResources(IFolder folder)
  {
    // Unlike isDataModelResource, this checks only the folder location and does not ask the user
    // dialog manager.
    return hasUlcSourceFolder(folder);
  }

  @Override
  public IEventMappingActionFactory getMappingActionFactory()
  {
    return EventMappingActionFactory.getInstance();
  }

  @Override
  public IRichDialog findRichDialog(String id) throws ResourceDataModelException
  {
    // cross search for rich dialog
    for (IProjectRichDialogManager mgr : getProjectRichDialogManagers())
    {
      // Projects are searched in the order the project data models are returned, and the first
      // non-null match wins; if the models can't be fetched, the list is empty and null is
      // returned.
      IRichDialog rd = mgr.findRichDialog(id);
      if (rd != null)
      {
        return rd;
      }
    }
    return null; // not found
  }

  @Override
  protected void doStart(SubMonitor baseMonitor) throws Exception
  {
    SubMonitor monitor = MonitorUtil.begin(baseMonitor, "Starting " + getName(), 3);
    // One of the three monitor units goes to the base class start, which sets up the project data
    // models.
    super.doStart(MonitorUtil.newSub(monitor, 1));

    IAdapterManager adapterManager = IvyAdapterManager.getAdapterManager();
    // The same factory is registered for process model versions and for projects, so either can be
    // adapted to its project rich dialog manager.
    adapterManager.registerAdapters(projectRdManagerAdapterFactory, IProcessModelVersion.class);
    adapterManager.registerAdapters(projectRdManagerAdapterFactory, IProject.class);
    monitor.worked(1);
    CaseScope.addProjectManagerProvider(this);

    // Loaded last, after the base start and the registrations; until this point hasUlcSourceFolder
    // has no configuration to use.
    ulcConfiguration = viewTechConfigurationRegistry.getViewTechnologyConfiguration("ULC");
  }

  @Override
  protected void doStop(SubMonitor baseMonitor)
  {
    SubMonitor monitor = MonitorUtil.begin(baseMonitor, "Stopping " + getName(), 3);
    // Adapters are removed before the base class stops, so no new project managers are handed out
    // while the models are shut down.
    IvyAdapterManager.getAdapterManager().unregisterAdapters(projectRdManagerAdapterFactory);
    super.doStop(MonitorUtil.newSub(monitor, 1));
    CaseScope.removeProjectManagerProvider(this);
    // Cleared so resource checks made after stopping no longer use the old configuration.
    ulcConfiguration = null;
  }

  @Override
  public void addExternalRichDialogs(List<IRichDialog> externalDialogs)
  {
    // Copies into a list of IUserDialog, because the user dialog manager stores external dialogs
    // and takes them as an array.
    List<IUserDialog> externalUserDialogs = new ArrayList<IUserDialog>(externalDialogs);
    userDialogManager.addExternalUserDialogs(externalUserDialogs.toArray(new IUserDialog[externalDialogs.size()]));
  }

  @Override
  public void addResourceDataModelListener(IResourceDataModelListener resourceListener)
  {
    // Listeners are kept by the user dialog manager, so they receive its events and not events of
    // this provider.
    userDialogManager.addResourceDataModelListener(resourceListener);
  }

  @Override
  public void removeResourceDataModelListener(IResourceDataModelListener resourceListener)
  {
    userDialogManager.removeResourceDataModelListener(resourceListener);
  }

  @Override
  public void removeAllExternalRichDialogs()
  {
    userDialogManager.removeAllExternalUserDialogs();
  }

  private List<IProjectRichDialogManager> getProjectRichDialogManagers()
  {
    // On failure the error is logged and an empty list is returned instead of throwing.
    try
    {
      // Errors are only logged here, so callers such as findRichDialog and getAllSearchSpaces see
      // an empty result, not an exception.
      return getProjectDataModels();
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Could not fetch project data models", ex);
    }
    return new ArrayList<IProjectRichDialogManager>();
  }

  public boolean isProviderFor(Class<? extends IProjectManager> type)
  {
    // Matches only these two exact types; subclasses or other project manager types are not
    // served.
    if (type.equals(ProjectRichDialogManager.class) || type.equals(IProjectRichDialogManager.class))
    {
      return true;
    }
    return false;
  }

  @Override
  public IProjectRichDialogManager getProjectManagerFor(IProject project, Class<? extends IProjectManager> type)
  {
    if (isProviderFor(type))
    {
      try
      {
        return getProjectDataModelFor(project);
      }
      catch (ResourceDataModelException ex)
      {
        // Unlike the search methods, a failure here is wrapped in an unchecked exception rather
        // than logged; types this provider does not serve get null.
        throw new RuntimeException(ex);
      }
    }
    return null;
  }

  public List<ISearchSpace> getAllSearchSpaces()
  {
    List<ISearchSpace> searchSpaces = new ArrayList<ISearchSpace>();
    List<IProjectRichDialogManager> rdManagers = getProjectRichDialogManagers();
    for (IProjectRichDialogManager rdManager : rdManagers)
    {
      // Each project rich dialog manager is itself an ISearchSpace, so no conversion is needed.
      searchSpaces.add(rdManager);
    }
    return searchSpaces;
  }

  public ISearchSpace getSearchSpaceFor(IProject project)
  {
    ISearchSpace searchSpace = null;
    try
    {
      searchSpace = getProjectDataModelFor(project);
    }
    catch (ResourceDataModelException ex)
    {
      // On failure a warning is logged and null is returned.
      LOGGER.warn("Could not get rich dialog search space for project ''{0}''", ex, project.getName());
    }
    return searchSpace;
  }

  public List<ISearchSpace> getSearchSpacesFor(IProject project, ProjectRelationSearchScope projectRelationSearchScope)
  {
    try
    {
      List<IProjectRichDialogManager> searchSpaceManagers = getProjectAndAllRelatedProjectDataModelsFor(project,
              ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope.valueOf(projectRelationSearchScope.name()));
      return SearchUtil.convertToSearchSpaces(searchSpaceManagers);
    }
    catch (ResourceDataModelException ex)
    {
      // Unlike getSearchSpaceFor, a failure here propagates as an unchecked exception.
      throw new IvyRuntimeException(ex);
    }
  }

  public Set<RichDialogSearchField> getSearchableFields()
  {
    return searchableSystemDelegate.getSearchableFields();
  }

  public String getSystemIdentifier()
  {
    return "ch.veltavan.ivy.search.richdialog";
  }

  public String getSystemName()
  {
    return "Rich Dialog";
  }

  private void setupSearchableSystem()
  {
    // Every RichDialogSearchField constant is searchable; there is no per-field selection.
    searchableSystemDelegate = new SearchableSystemDelegate<RichDialogSearchField>(EnumSet.allOf(RichDialogSearchField.class));
    searchManager.registerSearchableSystem(this);
  }

  public ISearchQuery<RichDialogSearchField, IIndexedObject> createSearchQuery(String pattern, SearchScope<RichDialogSearchField> scope)
  {
    return SearchFactory.createSearchQuery(this, pattern, scope);
  }

  @Override
  protected void projectDataModelRemoving(IProjectRichDialogManager dataModelProject)
  {
    try
    {
      // The index is deleted only when a root index folder is set; any failure is just a warning,
      // so removing the project goes on.
      if (SearchManager.getRootIndexFolder() != null)
      {
        dataModelProject.getIndex().delete();
      }
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not delete rich dialog search index", ex);
    }
  }

}
