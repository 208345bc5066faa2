/*
 * Manages the user dialogs of one project, each dialog being a folder found by turning its dotted
 * id into a path under one of the dialog root folders. Creating a dialog hands
 * DialogCreationParameters to a ProjectUserDialogCreator run by the resource persistency service.
 * The new folder is then read back as a UserDialog, decorated by the view technology named in its
 * descriptor. Lookups resolve overrides, then search this project, the external dialogs held by
 * the UserDialogManager provider and the required projects, starting from the top-level project
 * manager of the case scope. Every dialog read is cached.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideAdvisor;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Project handler of user dialogs. There is one user dialog manager per project.
 */
public class ProjectUserDialogManager extends
        AbstractProjectResourceDataModel<IProjectUserDialog> implements
        IProjectUserDialogManager
{
  /**
   * Resolves dialog id overrides in findUserDialogInternal.
   */
  private IProjectOverrideManager overrideManager;
  /**
   * Handed to the creator to write descriptors, and used here to read them back to find the view
   * technology.
   */
  private IProjectResourceDataModel<IRichDialogDescriptor> descriptorManager;
  /**
   * Used only by the creator, which builds the dialog process.
   */
  private IProjectProcessManager processManager;
  private IProjectDataClassManager dataclassManager;
  
  /**
   * The provider is kept by the superclass and cast back to UserDialogManager to reach external
   * dialogs and the persistency service.
   */
  ProjectUserDialogManager(UserDialogManager provider, IProcessModelVersion processModelVersion, IProject project, IProjectOverrideManager projectOverrideManager, IProjectResourceDataModel<IRichDialogDescriptor> projectDescriptorManager, IProjectProcessManager projectProcessManager, IProjectDataClassManager projectDataclassManager)
  {
    super(provider, processModelVersion, project);
    this.overrideManager = projectOverrideManager;
    this.descriptorManager = projectDescriptorManager;
    this.processManager = projectProcessManager;
    this.dataclassManager = projectDataclassManager;
  }

  private Collection<IUserDialog> getExternalUserDialogs()
  {
    return ((UserDialogManager) getProvider()).getExternalUserDialogs();
  }
  
  private IUserDialog getExternalUserDialog(String dialogId)
  {
    return ((UserDialogManager) getProvider()).getExternalUserDialog(dialogId);
  }

  @Override
  protected IProjectUserDialog createNewDataModel(IDataModelStorage storage, IProgressMonitor monitor,
          Object... additionalCreationParameters) throws ResourceDataModelException
  {
    // Expects exactly one extra argument, a DialogCreationParameters, as createProjectUserDialog
    // passes it; these asserts check this only when assertions are enabled.
    assert storage != null : "Parameter resource must not be null";
    assert storage.getResource().getType() == IContainer.FOLDER : "Resource must be a folder";
    assert additionalCreationParameters != null &&
            additionalCreationParameters.length == 1 &&
            additionalCreationParameters[0] instanceof DialogCreationParameters
            : "There must be one additional creation parameter";

    try
    {
      DialogCreationParameters creationParameters = (DialogCreationParameters) additionalCreationParameters[0];
      ProjectUserDialogCreator dialogCreator = new ProjectUserDialogCreator(creationParameters,
              descriptorManager, processManager, dataclassManager);

      // All resources are created in one run with AVOID_UPDATE, so resource change notifications
      // during the run are deferred until the creator finishes.
      getResourcePersistencyService().run(dialogCreator, null, IWorkspace.AVOID_UPDATE, EclipseUtil.ensureProgressMonitor(monitor));

      // The result is not built from the creator's output but read back from the new dialog
      // folder, so it passes the same descriptor check as any existing dialog.
      return readDataModelFor(createStorage(creationParameters.getDialogFolder()), monitor);
    }
    catch(CoreException ex)
    {
      // A ResourceDataModelException wrapped by the creator is rethrown as itself; any other
      // CoreException is wrapped in a new one.
      if (ex.getStatus().getException() instanceof ResourceDataModelException)
      {
        throw (ResourceDataModelException) ex.getStatus().getException();
      }
      throw new ResourceDataModelException(ex);
    }
  }

  private IResourcePersistencyService getResourcePersistencyService()
  {
    return ((UserDialogManager) getProvider()).getApplicationConfigurationManager().getResourcePersistencyService();
  }

  @Override
  protected IResource createNewResourceFor(IContainer container, String name)
  {
    // Dialog ids map to nested folders, e.g. a.b.Foo becomes the folder a/b/Foo under the
    // container.
    return container.getFolder(getUserDialogPath(name));
  }

  @Override
  protected String getResourceFileExtension()
  {
    return "";
  }

  @Override
  protected IProjectUserDialog readDataModelFor(IDataModelStorage storage, IProgressMonitor monitor) throws ResourceDataModelException
  {
    // A storage resource counts as a dialog only if it is a folder holding its descriptor file;
    // otherwise null is returned and the monitor is left untouched.
    IFile descriptorFile = getDescriptorFile(storage.getResource());
    if (descriptorFile != null && descriptorFile.exists())
    {
      IViewTechnologyConfiguration viewTechnology = getViewTechnology(descriptorFile);
      try
      {
        // The plain UserDialog is wrapped by the view technology found in the descriptor, so
        // callers get the decorated form.
        UserDialog baseDialog = new UserDialog(storage, (UserDialogManager) getProvider());
        return viewTechnology.decorateUserDialog(baseDialog);
      }
      finally
      {
        // Completes the monitor whether decoration succeeds or throws.
        MonitorUtil.ensureDone(monitor);
      }
    }
    return null;
  }

  /**
   * Gets the main descriptor file of the dialog.
   */
  private IFile getDescriptorFile(IResource dialogResource)
  {
    if (dialogResource instanceof IFolder)
    {
      // The descriptor is named after its folder, e.g. the folder Foo holds Foo.rddescriptor.
      return ((IFolder) dialogResource).getFile(dialogResource.getName() + ".rddescriptor");
    }
    return null;
  }

  private IViewTechnologyConfiguration getViewTechnology(IFile descriptorFile) throws ResourceDataModelException
  {
    // Reads the descriptor through its own manager to obtain the view technology id stored at
    // creation.
    IRichDialogDescriptor descriptor = descriptorManager.getDataModelFor(descriptorFile, null);
    String viewTechnology = descriptor.getViewTechnology();
    return ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration(viewTechnology);
  }

  @Override
  public void initialize(IProgressMonitor monitor, Object... initParams)
          throws ResourceDataModelException
  {
    try
    {
      List<IPath> sourceFolders = UserDialogManager.getDialogRootFolders();
      // One unit of work per dialog root folder, each created in this project.
      monitor = MonitorUtil.begin(monitor, "Initialize project for dialogs", sourceFolders.size());
      for (IPath sourceFolder : sourceFolders)
      {
        EclipseResourceUtil.createFolder(getProject().getFolder(sourceFolder), MonitorUtil.newSub(monitor, 1));
      }
    }
    catch (CoreException ex)
    {
      throw new ResourceDataModelException(ex);
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }
  
  @Override
  protected boolean shouldCacheDataModel(IProjectUserDialog dataModel)
  {
    // Every dialog that is read is kept in the cache; no model is excluded.
    return true;
  }

  @Override
  public IUserDialog findUserDialog(String richDialogId)
  {
    return findUserDialog(richDialogId, OverrideAdvisor.considerOverriding());
  }
  
  @Override
  public IUserDialog findUserDialog(String richDialogId, boolean considerOverriding)
  {
   // The search starts from the top-level project manager of the current case scope rather than
   // this project, and it includes that manager's required projects.
   ProjectUserDialogManager manager = CaseScope
           .getTopLevelProjectManager(ProjectUserDialogManager.class, this);
   return manager.findUserDialogInternal(richDialogId, considerOverriding, true);
  }

  private IUserDialog findUserDialogInternal(String userDialogId, boolean considerOverriding, boolean considerRequiredProjects)
  {
    if (considerOverriding)
    {
      try
      {
        // The id is replaced by its override, if any, before every search; a failed override
        // lookup becomes an unchecked exception.
        userDialogId =  overrideManager.findOverride(userDialogId, OverrideType.RICH_DIALOG);
      }
      catch (ResourceDataModelException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    // Search order is this project's dialog folders, then external dialogs, then required
    // projects; the first match wins.
    IUserDialog dialog = getUserDialog(userDialogId);
    if (dialog != null)
    {
      return dialog;
    }
    
    dialog = getExternalUserDialog(userDialogId);
    if (dialog != null)
    {
      return dialog;
    }
    
    if (considerRequiredProjects)
    {
      for(IProjectResourceDataModel<IProjectUserDialog> model : getAllRelatedProjectResourceDataModels(
              ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels())
      {
        ProjectUserDialogManager mgr = (ProjectUserDialogManager)model;
        // Nested calls turn off overriding and recursion, so the override is resolved once and
        // each related project is searched only in its own folders and the external dialogs.
        dialog = mgr.findUserDialogInternal(userDialogId, false, false);
        if (dialog != null)
        {
          return dialog;
        }
      }
    }
    return null;
  }

  @Override
  public Set<IUserDialog> getUserDialogs(IProgressMonitor monitor)
  {
    return addExternalDialogsTo(getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT, monitor).getModels());
  }

  @Override
  public Set<IUserDialog> findAllUserDialogs(IProgressMonitor monitor)
  {
    return addExternalDialogsTo(getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, monitor).getModels());
  }
  
  private Set<IUserDialog> addExternalDialogsTo(Set<IProjectUserDialog> projectDialogs)
  {
    // Insertion order puts project dialogs before external ones, and an external dialog equal to a
    // project dialog is kept only once.
    Set<IUserDialog> allDialogs = new LinkedHashSet<>();
    allDialogs.addAll(projectDialogs);
    allDialogs.addAll(getExternalUserDialogs());
    return allDialogs;
  }

  @Override
  public IUserDialog getUserDialog(String userDialogId)
  {
    // The same relative path is tried under each dialog root folder in order; the first folder
    // recognised as a dialog is returned, otherwise null.
    IPath dialogPath = getUserDialogPath(userDialogId);
    for (IPath srcPath : UserDialogManager.getDialogRootFolders())
    {
      IFolder dialogRootFolder = getProject().getFolder(srcPath.append(dialogPath));
      if (dialogRootFolder != null)
      {
        if (isDataModelResource(dialogRootFolder))
        {
          try
          {
            // A read failure surfaces as a RuntimeException because this interface method declares
            // no checked exception.
            return getDataModelFor(dialogRootFolder, null);
          }
          catch (ResourceDataModelException ex)
          {
            throw new RuntimeException(ex);
          }
        }
      }
    }
    return null;
  }

  private IPath getUserDialogPath(String userDialogId)
  {
    return new Path(userDialogId.replace('.', '/'));
  }

  @Override
  public IUserDialog createProjectUserDialog(DialogCreationParameters creationParams, IProgressMonitor monitor)
          throws ResourceDataModelException
  {
    IFolder dialogRootFolder = creationParams.getDialogRootFolder();
    String userDialogId = creationParams.getDialogId();
    // The dialog id is the resource name inside the root folder, so createNewResourceFor turns it
    // into the nested dialog folder, and the parameters reach createNewDataModel as its single
    // extra argument.
    return createNewDataModelFor(dialogRootFolder, userDialogId, monitor, creationParams);
  }
  
  @Override
  public void dataModelResourceRemoved(IResource dataModelResource,
          IProjectUserDialog dataModel)
  {
    // Only delegates to the superclass.
    super.dataModelResourceRemoved(dataModelResource, dataModel);
  }
  
  @Override
  public IProjectUserDialog getUserDialog(ZObject processZObject)
  {
    IProcess process = ProcessNavigationUtil.getProcess(processZObject);
    // Only dialog processes qualify; the dialog is the parent folder of the process file, which
    // the creator placed inside the dialog folder.
    if (process != null && 
            (process.getKind() == ProcessKind.RICH_DIALOG ||
             process.getKind() == ProcessKind.HTML_DIALOG))
    {
      IContainer dialogFolder = process.getResource().getParent(); 
      if (isDataModelResource(dialogFolder))
      {
        try
        {
          return getDataModelFor(dialogFolder, null);
        }
        catch (ResourceDataModelException ex)
        {
          throw new RuntimeException(ex);
        }
      }
    }
    return null;
  }
}
