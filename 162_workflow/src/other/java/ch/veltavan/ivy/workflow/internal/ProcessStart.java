/*
 * Wraps a task start as a process start. Name, description, process element id and process model
 * version come from a task element that is loaded once, inside the start's own transaction, and
 * then cached. Request paths are read straight from the task start, and the full forms put the
 * application and process model names in front of them. Each public getter with a permission
 * annotation hands off to a private implementation method. Identity, hash code and the security
 * context all come from the wrapped task start, and setChangedData writes updates through a
 * transaction the caller passes in.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.util.Pair;

/**
 * internal implementation, do not use or override
 */
@SuppressWarnings("nls")
public class ProcessStart implements IProcessStart, IAuthorisable
{
  /**
   * The wrapped start, set at construction; id, equality and security lookups all go through it.
   */
  private TaskStart taskStart;
  /**
   * Cached task element; it stays null until getTaskElement first loads it.
   */
  private TaskElement taskElement;
  
  ProcessStart(ITaskStart taskStart)
  {
    // Rejects null before the cast, so a missing argument fails here with a parameter error.
    API.checkParameterNotNull(taskStart, "taskStart");
    // The argument must be the internal TaskStart implementation; any other ITaskStart
    // implementation makes this cast throw.
    this.taskStart = (TaskStart) taskStart;
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskElementReadName PERMISSION OR OWNS TaskElementReadName@SYSTEM PERMISSION")
  public String getName() throws PersistencyException
  {
    return nameImpl();
  }
  
  private final String nameImpl()
  {
    return getTaskElement().getName();
  }

  public TaskElement getTaskElement() throws PersistencyException
  {
    // Loads only on the first call and reuses the stored element afterwards, so changes persisted
    // elsewhere later are not re-read by this instance.
    if (taskElement == null)
    {
      // The lambda reads this local copy rather than the field.
      final TaskStart taskStartCopy = taskStart;
      // execute runs the lookup with a transaction supplied by the task start, and its result
      // becomes the cached element.
      taskElement = taskStart.execute(transaction -> taskStartCopy.getTaskElement(transaction));
    }
    return taskElement;
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskElementReadDescription PERMISSION OR OWNS TaskElementReadDescription@SYSTEM PERMISSION")
  public String getDescription() throws PersistencyException
  {
    return descriptionImpl();
  }
  
  private final String descriptionImpl()
  {
    return getTaskElement().getDescription();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskStartReadStartRequestPath PERMISSION OR OWNS TaskStartReadStartRequestPath@SYSTEM PERMISSION")
  public String getRequestPath() throws PersistencyException
  {
    return requestPathImpl();
  }
  
  private final String requestPathImpl()
  {
    return taskStart.getStartRequestPath();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskStartReadStartRequestPath PERMISSION OR OWNS TaskStartReadStartRequestPath@SYSTEM PERMISSION")
  public String getFullRequestPath() throws PersistencyException
  {
    return fullRequestPathImpl();
  }
  
  private final String fullRequestPathImpl()
  {
    // Joins the base path and the relative path. For example, application "app", model "orders"
    // and request path "start/1.ivp" give "app/orders/start/1.ivp". It calls the public
    // getRequestPath rather than the private implementation.
    return getBasePath() + getRequestPath();
  }

  private String getBasePath()
  {
    // Goes through getProcessModelVersion, so building the base path loads the task element if it
    // is not cached yet.
    IProcessModel pm = getProcessModelVersion().getProcessModel();
    IApplication application = pm.getApplication();
    // The base path ends in a slash, so a relative path that starts with one would yield a double
    // slash.
    return application.getName() + '/' + pm.getName() + '/';
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelVersionRead PERMISSION OR OWNS ProcessModelVersionRead@SYSTEM PERMISSION")
  public WorkflowProcessModelVersion getProcessModelVersion() throws PersistencyException
  {
    return processModelVersionImpl();
  }
  
  private final WorkflowProcessModelVersion processModelVersionImpl()
  {
    return getTaskElement().getProcessModelVersion();
  }
  
  @Override
  public long getId()
  {
    return taskStart.getId();
  }

  @Override
  @Deprecated
  public int getIdentifier()
  {
    return taskStart.getIdentifier();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskStartReadUserFriendlyStartRequestPath PERMISSION OR OWNS TaskStartReadUserFriendlyStartRequestPath@SYSTEM PERMISSION")
  public String getFullUserFriendlyRequestPath() throws PersistencyException
  {
    return fullUserFriendlyRequestPathImpl();
  }
  
  private final String fullUserFriendlyRequestPathImpl()
  {
    // Same base-path join as the full request path, using the user-friendly path instead.
    return getBasePath() + getUserFriendlyRequestPath();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskStartReadUserFriendlyStartRequestPath PERMISSION OR OWNS TaskStartReadUserFriendlyStartRequestPath@SYSTEM PERMISSION")
  public String getUserFriendlyRequestPath()
          throws PersistencyException
  {
    return userFriendlyRequestPathImpl();
  }
  
  private final String userFriendlyRequestPathImpl()
  {
    return taskStart.getUserFriendlyStartRequestPath();
  }

  void setChangedData(IPersistentTransaction transaction, String name, String description, String processElementId,
          String userFriendlyStartRequestPath) throws PersistencyException
  {
    // Both updates use the caller's transaction: the task element fields are written first, then
    // the user-friendly path on the task start.
    getTaskElement().setChangedData(transaction, name, description, processElementId);
    taskStart.setUserFriendlyStartRequestPath(transaction, userFriendlyStartRequestPath);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskElementReadProcessElementId PERMISSION OR OWNS TaskElementReadProcessElementId@SYSTEM PERMISSION")
  public String getProcessElementId() throws PersistencyException
  {
    return processElementIdImpl();
  }
  
  private final String processElementIdImpl()
  {
    return getTaskElement().getProcessElementId();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // Two wrappers are equal when their task starts are equal, which matches hashCode below.
    if (obj instanceof ProcessStart)
    {
      return taskStart.equals(((ProcessStart) obj).taskStart);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return taskStart.hashCode();
  }
  
  @Override
  public TaskStart getTaskStart()
  {
    return taskStart;
  }

  @Override
  public String toString()
  {
    return "ProcessStart [id=" + taskStart.getId() + "]";
  }

  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(
          IPersistentTransaction transaction) throws PersistencyException
  {
    // Permission checks for this object use the security context and descriptor of the wrapped
    // task start.
    return taskStart.getSecurityContextAndDescriptor(transaction);
  }
}
