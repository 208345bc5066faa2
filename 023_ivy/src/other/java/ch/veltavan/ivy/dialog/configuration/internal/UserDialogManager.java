/*
 * Provides user dialog data models for projects and keeps them in step with the rich dialog
 * descriptor and event mapping models they depend on. For each project it builds a
 * ProjectUserDialogManager wired to that project's override, descriptor, process and data class
 * managers. Starting brings up the descriptor and event mapping managers and listens to both. It
 * also caches the source folder of every registered view technology as a dialog root and registers
 * with CaseScope; stopping reverses these steps. Changes from either manager are re-emitted as
 * parent events, descriptor removals are also forwarded to the project manager, and externally
 * supplied dialogs are kept separately by id.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.lookup.restricted.IProjectManager;
import ch.veltavan.ivy.lookup.restricted.IProjectManagerProvider;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.internal.ParentResourceDataModelEvent;
import ch.veltavan.ivy.richdialog.config.internal.RichDialogDescriptorListener;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.RichDialogDescriptorManager;
import ch.veltavan.ivy.richdialog.config.internal.eventmapping.EventMappingSetManager;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Marked as a singleton for injection; the dialog root cache it fills in doStart is static and is
 * read by the static helpers at the end of the class.
 */
@Singleton
public class UserDialogManager extends AbstractResourceDataModelProvider<IProjectUserDialogManager, IProjectUserDialog> implements IUserDialogManager, IProjectManagerProvider<IProjectUserDialogManager>
{

  private final RichDialogDescriptorManager descriptorManager;
  private final EventMappingSetManager eventMappingManager;
  private final IOverrideManager overrideManager;
  private final IDataClassManager dataClassManager;
  private final IProcessManager processManager;
  private final ViewTechnologyConfigurationRegistry viewTechnologyConfigurationRegistry;
  /**
   * Set in doStart and cleared in doStop; the null checks in doStop let stopping proceed when
   * start failed before a listener was created.
   */
  private IResourceDataModelListener descriptorListener;
  private IResourceDataModelListener eventMappingListener;
  private Map<String, IUserDialog> externalDialogs = new HashMap<String, IUserDialog>();
  /**
   * Static cache of dialog root paths that stays null until doStart has run; getDialogRootFolders
   * asserts that it is set.
   */
  private static List<IPath> sourceFolders;

  @Inject
  public UserDialogManager(IResourceDataModelProviderManager providerManager, IDataClassManager dataClassManager,
          IProcessManager processManager, IOverrideManager overrideManager,
          RichDialogDescriptorManager descriptorManager, EventMappingSetManager eventMappingManager,
          ViewTechnologyConfigurationRegistry viewTechnologyConfigurationRegistry)
  {
    super(providerManager, DataModel.USER_DIALOG);
    this.descriptorManager = descriptorManager;
    this.eventMappingManager = eventMappingManager;
    this.processManager = processManager;
    this.dataClassManager = dataClassManager;
    this.overrideManager = overrideManager;
    this.viewTechnologyConfigurationRegistry = viewTechnologyConfigurationRegistry;
  }

  @Override
  protected ProjectUserDialogManager createProjectDataModel(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    // Each per-project manager below is looked up for the same project; the process and data class
    // managers are cast to their project-level interfaces.
    assert processModelVersion != null : "Parameter processModelVersion must not be null";

    try
    {
      IProject project = processModelVersion.getProject();
      IProjectOverrideManager projectOverrideManager = overrideManager.getProjectOverrideManager(project);
      IProjectResourceDataModel<IRichDialogDescriptor> projectDescriptorManager = descriptorManager.getProjectDataModelFor(project);
      IProjectProcessManager projectProcessManager = (IProjectProcessManager) processManager.getProjectDataModelFor(project);
      IProjectDataClassManager projectDataClassManager = (IProjectDataClassManager) dataClassManager.getProjectDataModelFor(project);
      return new ProjectUserDialogManager(this, processModelVersion, project, projectOverrideManager, projectDescriptorManager, projectProcessManager,
              projectDataClassManager);
    }
    catch (PersistencyException ex)
    {
      // Persistence failures while resolving the per-project managers are rethrown as
      // ResourceDataModelException, the exception type this method declares.
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Only folders whose first project-relative segment is a dialog root can qualify, and that
    // check itself requires the manager to be started.
    if (resource == null || resource.getType() != IResource.FOLDER || !hasDialogRootFolder(resource))
    {
      return false;
    }

    // A folder named Foo qualifies at once when it contains Foo.rddescriptor; otherwise the data
    // model lookup decides.
    IResource descriptor = ((IFolder) resource).findMember(resource.getName() + ".rddescriptor");
    if (descriptor != null)
    {
      return true;
    }

    try
    {
      // Lookup failures are reported as "not a dialog resource" rather than propagated.
      if (getDataModelFor(resource, null) != null)
      {
        return true;
      }
    }
    catch (ResourceDataModelException ex)
    {
      return false;
    }
    return false;
  }

  public boolean hasDataModelResources(IFolder folder)
  {
    assert folder != null : "Parameter folder must not be null";

    // Checks only the root segment, not whether a descriptor exists beneath the folder.
    return hasDialogRootFolder(folder);
  }

  @Override
  protected void doStart(SubMonitor monitor) throws Exception
  {
    try
    {
      // Three work units, one each for the base start, the descriptor manager and the event
      // mapping manager.
      monitor = MonitorUtil.begin(monitor, "Starting " + getName(), 3);
      super.doStart(MonitorUtil.newSub(monitor, 1));

      // Monitor changes of the rd descriptors
      descriptorManager.start(MonitorUtil.newSub(monitor, 1));
      this.descriptorListener = new RichDialogDescriptorListener()
      {
        @Override
        public void richDialogDescriptorChanged(IResourceDataModelEvent event)
        {
          UserDialogManager.this.richDialogDescriptorChanged(event);
        }
      };
      descriptorManager.addResourceDataModelListener(descriptorListener);

      // Monitor changes of the rd event mapping sets
      this.eventMappingManager.start(MonitorUtil.newSub(monitor, 1));
      this.eventMappingListener = new IResourceDataModelListener()
      {
        public void dataModelChanged(IResourceDataModelEvent event)
        {
          UserDialogManager.this.richDialogEventMappingChanged(event);
        }
      };
      eventMappingManager.addResourceDataModelListener(eventMappingListener);

      // cache dialog root folders from all view techs
      sourceFolders = getSourceFolders();

      // Register to project manager
      CaseScope.addProjectManagerProvider(this);
    }
    finally
    {
      // Marks the monitor done even when a start step throws.
      MonitorUtil.ensureDone(monitor);
    }
  }

  private List<IPath> getSourceFolders()
  {
    List<IPath> viewTechSourceFolders = new ArrayList<>();
    // One entry per registered view technology; the list is unmodifiable and keeps duplicates when
    // several technologies share a folder.
    for (IViewTechnologyConfiguration viewTech : viewTechnologyConfigurationRegistry.getRegisteredViewTechnologies())
    {
      viewTechSourceFolders.add(viewTech.getSourceFolder());
    }
    return Collections.unmodifiableList(viewTechSourceFolders);
  }

  @Override
  protected void doStop(SubMonitor monitor)
  {
    try
    {
      monitor = MonitorUtil.begin(monitor, "Stopping " + getName(), 3);

      // Each listener is removed before its manager is stopped.
      if (this.descriptorListener != null)
      {
        this.descriptorManager.removeResourceDataModelListener(this.descriptorListener);
      }
      this.descriptorListener = null;
      this.descriptorManager.stop(MonitorUtil.newSub(monitor, 1));

      if (this.eventMappingListener != null)
      {
        this.eventMappingManager.removeResourceDataModelListener(this.eventMappingListener);
      }
      this.eventMappingListener = null;
      this.eventMappingManager.stop(MonitorUtil.newSub(monitor, 1));

      // The base provider stops only after both source managers, and the CaseScope registration is
      // dropped last; sourceFolders keeps its cached value.
      super.doStop(MonitorUtil.newSub(monitor, 1));

      CaseScope.removeProjectManagerProvider(this);
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  @Override
  public void addExternalUserDialogs(IUserDialog... dialogs)
  {
    for (IUserDialog dialog : dialogs)
    {
      // Keyed by id, so a later dialog with the same id replaces an earlier one; a null array
      // element throws NullPointerException on getId.
      this.externalDialogs.put(dialog.getId(), dialog);
    }
  }

  @Override
  public void removeAllExternalUserDialogs()
  {
    this.externalDialogs.clear();
  }

  public IUserDialog getExternalUserDialog(String dialogId)
  {
    return this.externalDialogs.get(dialogId);
  }

  public Collection<IUserDialog> getExternalUserDialogs()
  {
    // Returns the map's live values view, which reflects later additions and clears.
    return this.externalDialogs.values();
  }

  public boolean isProviderFor(Class<? extends IProjectManager> type)
  {
    // True for IProjectUserDialogManager itself or any subtype of it; a supertype such as
    // IProjectManager gives false.
    return IProjectUserDialogManager.class.isAssignableFrom(type);
  }

  @Override
  public IProjectUserDialogManager getProjectManagerFor(IProject project, Class<? extends IProjectManager> type)
  {
    // Returns null for types this provider does not serve; lookup failures are rethrown unchecked.
    if (isProviderFor(type))
    {
      try
      {
        return (IProjectUserDialogManager) getProjectDataModelFor(project);
      }
      catch (ResourceDataModelException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return null;
  }

  private void richDialogDescriptorChanged(IResourceDataModelEvent event)
  {
    // Wrapped first so that listeners of this provider receive a parent event in every case,
    // removals included.
    IResourceDataModelEvent rdEvent = new ParentResourceDataModelEvent(event);
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.REMOVED)
    {
      try
      {
        // forward removed event
        IResource resource = rdEvent.getDataModelResource();
        IProjectUserDialogManager projectDialogMgr = getProjectDataModelFor(resource.getProject());
        // A null project manager is taken to mean the whole project is gone, so only the event is
        // sent.
        boolean wholeProjectWasRemoved = projectDialogMgr == null;
        if (!wholeProjectWasRemoved)
        {
          // The dialog is fetched before the removal is reported, so the project manager receives
          // the object being removed.
          IProjectUserDialog projectDialog = projectDialogMgr.getDataModelFor(resource, null);
          ((ProjectUserDialogManager) projectDialogMgr).dataModelResourceRemoved(resource, projectDialog);
        }
      }
      catch (ResourceDataModelException ex)
      {
        // A failed removal is logged, and the event still reaches listeners.
        BASE_LOGGER.error("Could not remove User Dialog!", ex);
      }
    }
    notifyDataModelListeners(rdEvent);
  }

  private void richDialogEventMappingChanged(IResourceDataModelEvent event)
  {
    // Event mapping changes need no removal handling and are only re-emitted.
    notifyDataModelListeners(new ParentResourceDataModelEvent(event));
  }

  public static List<IPath> getDialogRootFolders()
  {
    // With assertions disabled, a call before doStart returns null, and hasDialogRootFolder then
    // throws NullPointerException.
    assert sourceFolders != null : "User Dialog Manager must be started.";
    return sourceFolders;
  }

  public static boolean hasDialogRootFolder(IResource resource)
  {
    IPath projectRelativePath = resource.getProjectRelativePath();
    if (projectRelativePath.segmentCount() > 0)
    {
      // Compares only the first segment: for the project-relative path x/a/Dlg the resource
      // qualifies when Path("x") is a cached root, and the project itself, having no segments,
      // never qualifies.
      return getDialogRootFolders().contains(new Path(projectRelativePath.segment(0)));
    }
    return false;
  }

}
