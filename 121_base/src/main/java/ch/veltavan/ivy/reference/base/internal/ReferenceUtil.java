package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.impl.CallableReference;
import ch.veltavan.ivy.reference.base.internal.impl.DataClassReference;
import ch.veltavan.ivy.reference.base.internal.impl.EntityClassReference;
import ch.veltavan.ivy.reference.base.internal.impl.ProcessReference;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;
import ch.veltavan.ivy.reference.base.internal.impl.UserDialogDataReference;
import ch.veltavan.ivy.reference.base.internal.impl.UserDialogProcessReference;
import ch.veltavan.ivy.reference.base.internal.impl.UserDialogReference;
import ch.veltavan.ivy.reference.base.internal.impl.WebServiceProcessReference;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for reference creation.
 */
@SuppressWarnings("restriction")
public class ReferenceUtil
{

  
  /**
   * Add a reference to user dialog with given id at given resource model to 
   * list <tt>referencesList</tt>.
   * If <tt>userDialogId</tt> is empty or not found <tt>referencesList</tt> will not be modified.
   */
  public static void addUserDialogReference(List<AbstractReference> referencesList, String userDialogId,
                                            IIvyProject ivyProject) throws ReferenceException
  {
    // findUserDialog returns null for an empty id, an unknown id or a dialog that is not an
    // IProjectUserDialog, so in all three cases the list stays unchanged.
    IProjectUserDialog userDialog = findUserDialog(ivyProject, userDialogId);
    if(userDialog != null)
    {      
      ProjectReference projectReference = getProjectReference(userDialog);
      referencesList.add(UserDialogReference.create(projectReference, userDialog));
    }
  }  

  
  /**
   * Returns user dialog with given id at given resource model.
   * Returns <tt>null</tt> if user dialog was not found.
   */
  private static IProjectUserDialog findUserDialog(IIvyProject ivyProject, String userDialogId) throws ReferenceException
  {
    // A null or empty id returns before the dialog manager is asked, so it never raises a
    // ReferenceException.
    if(StringUtils.isEmpty(userDialogId))
    {
      return null;
    }
    try
    {
      IUserDialog userDialog = IProjectUserDialogManager.of(ivyProject.project()).findUserDialog(userDialogId);
      // instanceof is false for null too, so a missing dialog and a non-project dialog both give
      // null. The cast below needs this check.
      if(!(userDialog instanceof IProjectUserDialog))
      {
        return null;
      }
      return (IProjectUserDialog)userDialog;
    }
    catch(ResourceDataModelException ex)
    {
      throw new ReferenceException("Could not find dialog with id "+userDialogId, ex);
    }
  }
  
  
  /**
   * Add a reference to callable for given call descriptor. 
   * If <tt>callablePath</tt> is empty, contains no ':' or is not found <tt>referencesList</tt> will not be modified.
   */  
  public static void addCallableReference(List<AbstractReference> referencesList, String callablePath,
                                          IIvyProject ivyProject) throws ReferenceException
  {
    // indexOf <= 0 rejects a path with no ':' (-1) and one starting with ':' (0), which would
    // leave an empty process path. Example: "Proc/Sub:call(String)" keeps "Proc/Sub".
    if (StringUtils.isEmpty(callablePath) || callablePath.indexOf(":") <= 0)
    {
      return;
    }
    // only the part before ':' is the process path
    callablePath = callablePath.substring(0, callablePath.indexOf(":"));
    try
    {
      IProcess callableProcess = IProjectProcessManager.of(ivyProject.project()).findProcessByPath(callablePath);
      // The process kind is not checked here. Any process found at the path is added as a
      // CallableReference.
      if (callableProcess != null)
      {
        ProjectReference projectReference = getProjectReference(callableProcess);
        referencesList.add(CallableReference.create(projectReference, callableProcess));
      }
    }
    catch (ResourceDataModelException ex)
    {
      throw new ReferenceException("Could not find callable process with path "+callablePath, ex);
    }
  }
  

  /**
   * Add a reference to process for given process path to list <tt>referencesList</tt>.
   * <br>If <tt>processCallPath</tt> is empty, contains no ':' or is not found <tt>referencesList</tt> will not be modified.
   * <br>If process found then add only if its kind matches reference kind.
   */
  public static void addProcessReference(List<AbstractReference> referencesList, String processCallPath,
                                         IIvyProject ivyProject, ReferenceKind referenceKind) throws ReferenceException
  {
    // Same path rule as addCallableReference: a missing or leading ':' leaves the list unchanged.
    if (StringUtils.isEmpty(processCallPath) || processCallPath.indexOf(":") <= 0)
    {      
      return;
    }
    // only the part before ':' is the process path
    processCallPath = processCallPath.substring(0, processCallPath.indexOf(":"));
    IProcess process;
    try
    {
      IProjectProcessManager projectProcessManager = IProjectProcessManager.of(ivyProject.project());
      process = projectProcessManager.findProcessByPath(processCallPath);
      // createProcessReference returns null both for a null process and for kinds it does not map,
      // so neither gets past the check below.
      AbstractComponentReference processReference = createProcessReference(process);
      // A process whose reference has a different kind is dropped. For example, a callable sub
      // process is not added when a NORMAL-style kind is requested.
      if(processReference != null && processReference.getKind() == referenceKind)
      {
        referencesList.add(processReference);
      }
    }
    catch (ResourceDataModelException ex)
    {
      throw new ReferenceException("Could not find process with path "+processCallPath, ex);
    }

  }

  
  /**
   * Add a reference for the data class with the given name.
   * If <tt>dataClassName</tt> is empty or not found <tt>referencesList</tt> will not be modified.
   */
  public static void addDataClassReference(List<AbstractReference> referencesList,
                                           String dataClassName,
                                           ReferenceKind referenceKind,
                                           IIvyProject iArsProject) throws ReferenceException
  {
    if(StringUtils.isEmpty(dataClassName))
    {
      return;
    }
    try
    {
      IDataClass dataClass = IProjectDataClassManager.of(iArsProject.project()).findDataClass(dataClassName);
      // A null result from findDataClass is passed on, and the overload returns without adding
      // anything.
      addDataClassReference(referencesList, dataClass, referenceKind);
    }
    catch(ResourceDataModelException ex)
    {
      throw new ReferenceException("Could not load data class '"+dataClassName+"'", ex);
    }
  }
  
  /**
   * Add a reference for the given data class.
   * Add only if data class is not null and its reference kind matches reference kind.
   */
  public static void addDataClassReference(List<AbstractReference> referencesList, IDataClass dataClass, ReferenceKind referenceKind)
  {
    if(dataClass == null)
    {
      return;
    }
    AbstractDataClassReference dataClassReference = createDataClassReference(dataClass);
    // The kind check drops, for example, an entity class when ReferenceKind.DATA_CLASS is
    // requested. createDataClassReference itself never returns null for a non-null class.
    if(dataClassReference != null && dataClassReference.getKind() == referenceKind)
    {
      referencesList.add(dataClassReference);
    }    
  }

  /**
   * Creates a process reference for given process.
   * <br>Returns null if process is null.
   * <br>References user dialog processes.
   */
  public static AbstractComponentReference createProcessReference(IProcess process) throws ReferenceException
  {
    if(process == null)
    {
      return null;
    }
    AbstractComponentReference processReference;
    // User dialog kinds are handled before the switch, so the switch only sees non-dialog kinds.
    if (ProcessKind.getUserDialogKinds().contains(process.getKind()))
    {
      processReference = createReferenceForUserDialogProcess(process);
    }
    else
    {
      switch (process.getKind())
      {
        case NORMAL:
          processReference = ProcessReference.create(getProjectReference(process), process);
          break;
        case WEB_SERVICE:
          processReference = WebServiceProcessReference.create(getProjectReference(process), process);
          break;
        case CALLABLE_SUB:
          processReference = CallableReference.create(getProjectReference(process), process);
          break;
        // Unlisted kinds give null, which callers treat as nothing to add.
        default:
          processReference = null;
          break;
      }
    }
    return processReference;
  }
  
  private static AbstractComponentReference createReferenceForUserDialogProcess(IProcess process) throws ReferenceException
  {
    try
    {
      ProjectReference projectReference = getProjectReference(process);
      // The project comes from the process itself, not from any caller-supplied project.
      IUserDialog userDialog = IProjectUserDialogManager.of(projectReference.getIvyProject().project()).getUserDialog(process);
      if(!(userDialog instanceof IProjectUserDialog))
      {
        return null;
      }
      return UserDialogProcessReference.create(projectReference, (IProjectUserDialog) userDialog);
    }
    catch(ResourceDataModelException ex)
    {
      throw new ReferenceException("Could not create user dialog process reference", ex);
    }
  }


  /**
   * Creates a reference for given user data class.
   * <br>Returns null if dataClass is null.
   */
  public static AbstractDataClassReference createDataClassReference(IDataClass dataClass)
  {
    if(dataClass == null)
    {
      return null;
    }
    AbstractDataClassReference dataClassReference;
    ProjectReference projectReference = getProjectReference(dataClass);
    // Order matters: the entity check runs first, so a class that is also a user dialog data class
    // becomes an EntityClassReference.
    if(dataClass.isEntityClass())
    {
      dataClassReference = EntityClassReference.create(projectReference, dataClass);
    }
    else if(UserDialogUtil.isUserDialogDataClass(dataClass))
    {
      dataClassReference = UserDialogDataReference.create(projectReference, dataClass);      
    }
    else
    {
      dataClassReference = DataClassReference.create(projectReference, dataClass);
    }
    return dataClassReference;
  }

  private static ProjectReference getProjectReference(IResourceDataModel resourceDataModel)
  {
    IIvyProject iArsProject = IvyProjectNavigationUtil.getIvyProject(resourceDataModel);
    return getProjectReference(iArsProject);
  }
  
  public static ProjectReference getProjectReference(IIvyProject iArsProject)
  {
    // All references of a project hang off this project reference's manager. The component create
    // methods use that manager as their cache.
    return ReferenceManager.getInstance().createProjectReference(iArsProject);
  }
}
