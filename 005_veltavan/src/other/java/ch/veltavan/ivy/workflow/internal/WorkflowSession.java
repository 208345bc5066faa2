/*
 * Adds per-session workflow state to a security session and exposes task and case operations for
 * it. Most workflow methods run their body through an anonymous Secure subclass bound to this
 * session, next to a PermissionCheck annotation naming the required condition. They often open a
 * transaction on the workflow manager and pass this session on to Case, Task, TaskResetter and
 * similar helpers. The session keeps two maps: tasks currently being worked on, and tasks recently
 * ended with an end page. Changes to the working-task map run as transaction commands, so a
 * rollback undoes them. Most ISession members, including equals and hashCode, simply forward to
 * the wrapped session.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleMatcher;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.session.AuthenticationResult;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.JoinTaskOptions;
import ch.veltavan.ivy.workflow.NewTasksDefinition;
import ch.veltavan.ivy.workflow.ResumeTaskResult;
import ch.veltavan.ivy.workflow.TaskAndCaseCreationOptions;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.TaskUpdateDefinition;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.TriggeredCaseCreator;
import ch.veltavan.ivy.workflow.internal.process.data.ProcessData;
import ch.veltavan.ivy.workflow.internal.task.TaskFinder;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleResolver;
import ch.veltavan.security.Password;
import ch.veltavan.util.date.Now;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.security.Principal;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("removal")
public class WorkflowSession implements IWorkflowSession, ISessionInternal, IAuthorisableWithAttribute
{
  /**
   * Holds this class's fully qualified name as a string.
   */
  public static final String SESSION_ATTRIBUTE_NAME = "ch.veltavan.ivy.workflow.internal.WorkflowSession";

  /**
   * Pairs a working task with the time it was resumed and the state it had at that moment.
   */
  record WorkingTaskInfo(Task task, Date resumeTime, TaskState originalState)
  {
    /**
     * The resume time and state are read when the record is built. For addWorkingTask, that
     * happens when the transaction command executes.
     */
    private WorkingTaskInfo(Task task)
    {
      this(task, Now.asDate("task.resume"), task.getState());
    }
  }
  
  /**
   * An ended task stays in endedTasks, and so is found by findEndedTask, for this long after
   * addEndedTask.
   */
  private static final Duration REMOVE_ENDED_TASK_JOB_DELAY = Duration.ofMinutes(5);
  /**
   * The wrapped session. The ISession and ISessionInternal methods below forward to it.
   */
  private final ISessionInternal session;
  private final WorkflowContext workflowContext;
  /**
   * Keyed by task id. Entries are added and removed only through transaction commands, apart from
   * cleanup, which clears the map directly.
   */
  private final Map<Long, WorkingTaskInfo> workingTasks = new ConcurrentHashMap<>();
  /**
   * Tasks ended with an end page, keyed by id. A scheduled job removes each entry again.
   */
  private final ConcurrentMap<Long, Task> endedTasks = new ConcurrentHashMap<>();

  public WorkflowSession(WorkflowContext workflowContext, ISessionInternal session)
  {
    this.workflowContext = workflowContext;
    this.session = session;
  }
  
  /**
   * Wraps the start in options of kind PROCESS and hands them to the overload below, inside the
   * Secure call.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task createTaskAndCase(IProcessStart processStart)
  {
    return new Secure(this)
    {
    }.exec(
            () -> createTaskAndCase(new TaskAndCaseCreationOptions(processStart,
                    TaskAndCaseCreationOptions.ProcessStartKind.PROCESS)));
  }

  /**
   * Creates a new case from the options and returns that case's first task. This overload carries
   * no PermissionCheck annotation and no Secure wrapper.
   */
  @Override
  public Task createTaskAndCase(TaskAndCaseCreationOptions creationOptions)
  {
    Case caze = Case.create(this, creationOptions);
    return caze.getFirstTask();
  }

  public WorkflowManager getWorkflowManager()
  {
    return workflowContext.getWorkflowManager();
  }
  
  /**
   * Registers the task as working in this session once the command executes, and removes it if the
   * transaction rolls back. If the id was already present, the put replaces the old info, and a
   * rollback then removes the entry instead of restoring the old info.
   */
  public void addWorkingTask(IPersistentTransaction tx, final Task task)
  {
    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        workingTasks.put(task.getId(), new WorkingTaskInfo(task));
      }

      @Override
      public void postRollback()
      {
        workingTasks.remove(task.getId());
      }
    });
  }

  /**
   * Keeps the removed info in the command so that postRollback can put it back. If nothing was
   * registered under the id, a rollback leaves the map unchanged.
   */
  void removeWorkingTask(IPersistentTransaction tx, final Task task)
  {
    tx.executeCommand(new PersistentTransactionCommand()
    {
      private WorkingTaskInfo workingTask;

      @Override
      public void execute()
      {
        workingTask = workingTasks.remove(task.getId());
      }

      @Override
      public void postRollback()
      {
        if (workingTask != null)
        {
          workingTasks.put(task.getId(), workingTask);
        }
      }
    });
  }

  /**
   * Looks in endedTasks first, and returns a hit there without checking the user. Otherwise it
   * loads the task by id and returns it only to the user who worked it, and only in an ended
   * state. Example: a task in DONE that another user worked returns null, and a task still in a
   * working state returns null for anyone. With no session user, or no task under the id, the
   * result is null.
   */
  @Override
  public Task findEndedTask(long taskId)
  {
    Task task = endedTasks.get(taskId);
    if (task != null)
    {
      return task;
    }

    IUser sessionUser = getSessionUser();
    if (sessionUser == null)
    {
      return null;
    }

    task = (Task) workflowContext.getTasks().find().byId(taskId);
    if (task != null)
    {
      // DONE, JOIN_FAILED, READY_FOR_JOIN and JOINING all count as ended here.
      TaskState[] endedStates = { TaskState.DONE, TaskState.JOIN_FAILED, TaskState.READY_FOR_JOIN, TaskState.JOINING };
      if (ArrayUtils.contains(endedStates, task.getState()))
      {
        if (!sessionUser.equals(task.getWorkerUser()))
        {
          return null;
        }
      }
      else
      {
        return null;
      }
    }

    return task;
  }

  /**
   * Looks only at tasks working in this session, so a task being worked in another session yields
   * null.
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS AND OWNS TaskReadAllOwnWorking PERMISSION")
  public Task findWorkingTask(final long taskIdentifier)
  {
    return new Secure(this)
    {
    }.exec(() -> getWorkingTaskInfo(taskIdentifier).map(info -> info.task).orElse(null));
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void resetWorkingTaskOnTaskStartRequest(final long taskId, final String requestPath)
  {
    new Secure(this)
    {
    }.exec(() ->
    {
      execute((tx) -> resetWorkingTaskOnTaskStartRequest(tx, taskId, requestPath));
    });
  }

  /**
   * Resets only a task that is working in this session and was started from the same request path.
   * Objects.equals means two null paths also match. A task still in CREATED is not reset: an
   * IllegalStateException is thrown instead.
   */
  private void resetWorkingTaskOnTaskStartRequest(IPersistentTransaction tx, final long taskId, final String requestPath)
  {
    WorkingTaskInfo workingTaskInfo = workingTasks.get(taskId);
    if (workingTaskInfo == null)
    {
      return;
    }
    
    if (!Objects.equals(requestPath, workingTaskInfo.task.getStart().getStartRequestPath()))
    {
      return;
    }

    if (workingTaskInfo.task.getState() == TaskState.CREATED)
    {
      throw new IllegalStateException("Task '" + taskId + "' cannot be reset on task request start");
    }

    resetTask(tx, workingTaskInfo.task);
  }

  Optional<WorkingTaskInfo> getWorkingTaskInfo(long taskIdentifier)
  {
    return Optional.ofNullable(workingTasks.get(taskIdentifier));
  }
  
  /**
   * Scans every working task and compares its uuid. If several match, findAny may return any one
   * of them.
   */
  Optional<WorkingTaskInfo> getWorkingTaskInfo(String uuid)
  {
    return workingTasks.values().stream().filter(task->task.task.uuid().equals(uuid)).findAny();
  }

  /**
   * Resumes with no request path and returns only the resumed task from the result.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task resumeTask(final long taskId)
  {
    return new Secure(this)
    {
    }.exec(() -> resumeTask(taskId, null).getResumedTask());
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public ResumeTaskResult resumeTask(final long taskId, final String requestPath)
  {
    return new Secure(this)
    {
    }.exec(() -> executeAndGet((tx) -> resumeTask(tx, taskId, requestPath)));
  }

  /**
   * A missing task gives a taskNotFound result instead of null or an exception. An existing task
   * is resumed by the task itself, with this session and the request path passed in.
   */
  ResumeTaskResult resumeTask(IPersistentTransaction tx, final long taskId, final String requestPath)
  {
    Task task = new TaskFinder(workflowContext).find(tx, taskId);
    if (task == null)
    {
      return ResumeTaskResult.taskNotFound(taskId);
    }

    return task.resume(tx, this, requestPath);
  }

  /**
   * Runs the callback in a transaction of the workflow manager and returns its value.
   */
  private <T> T executeAndGet(ITransactionExecutable<T> transactionExecutable)
  {
    return getWorkflowManager().tx().executeAndGet(transactionExecutable);
  }

  /**
   * Same as executeAndGet, for callbacks without a result.
   */
  private void execute(ITransactionExecutableWithoutResult transactionExecutable)
  {
    getWorkflowManager().tx().execute(transactionExecutable);
  }

  public ISession getSession()
  {
    return session;
  }

  /**
   * Checks creatorTask for null before reading its state, and the state must be one of the working
   * or suspended states. The other arguments are checked next. The triggered case is then created
   * in its own transaction, and its first task is returned.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task createTaskAndCase(final ITask creatorTask, final IProcessStart processStart,
          final IProcessData startProcessData, final CaseDefinition caseDefinition,
          final TaskDefinition taskDefinition)
  {
    return new Secure(this)
    {
    }.exec(
            () ->
            {
              API.checkParameterNotNull(creatorTask, "creatorTask");
              API.checkParameterNotNull(processStart, "processStart");
              API.checkObjectState(creatorTask.getState(), "creatorTask", TaskState.WORKING_OR_SUSPENDED_STATES);
              API.checkParameterNotNull(startProcessData, "startProcessData");
              API.checkParameterNotNull(caseDefinition, "caseDefinition");
              API.checkParameterNotNull(taskDefinition, "taskDefinition");

              Case caze = getWorkflowManager().tx()
                      .executeAndGet((tx) -> new TriggeredCaseCreator(this, processStart, (Task) creatorTask,
                              startProcessData, caseDefinition, taskDefinition, tx).create());
              return caze.getFirstTask();
            });
  }

  /**
   * Ends the task with this session. When an end page follows, the task is also kept in endedTasks
   * so findEndedTask can still return it.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void endWorkingTask(final ITask runningTask, final WorkflowProcessElement element, final boolean hasEndPage)
  {
    new Secure(this)
    {
    }.exec(() ->
    {
      API.checkParameterNotNull(runningTask, "runningTask");
      ((Task) runningTask).end(WorkflowSession.this, element);
      if (hasEndPage)
      {
        addEndedTask(runningTask);
      }
    });
  }

  /**
   * putIfAbsent keeps the first task stored under an id. Every call still schedules its own
   * one-shot removal job, so a repeated id is removed by the earliest job, five minutes after the
   * first call.
   */
  private void addEndedTask(final ITask task)
  {
    long identifier = task.getId();
    endedTasks.putIfAbsent(identifier, (Task) task);
    IJob.create("Removes the ended task " + identifier + " on the workflow session")
            .run(() -> endedTasks.remove(identifier))
            .schedule().withDelay(REMOVE_ENDED_TASK_JOB_DELAY).once();
  }

  /**
   * Both the task and the reason must be non-null. The task itself handles the failure and the
   * retry flag.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void failTask(final ITask failedTask, final String failReason, final boolean retryAfterFailedTimeout)
  {
    new Secure(this)
    {
    }.exec(() ->
    {
      API.checkParameterNotNull(failedTask, "failedTask");
      API.checkParameterNotNull(failReason, "failReason");
      ((Task) failedTask).fail(failReason, retryAfterFailedTimeout);
    });
  }

  /**
   * This and the next three startable queries pass this session to the workflow context, which
   * computes the result for it.
   */
  @Override
  public List<IProcessStart> getStartableProcessStarts()
  {
    return workflowContext.getStartableProcessStarts(this);
  }

  @Override
  public List<IWebStartable> getStartables()
  {
    return workflowContext.getStartables(this);
  }

  @Override
  public Stream<IWebStartable> getAllStartables()
  {
    return workflowContext.getAllStartables(this);
  }
  
  @Override
  public Optional<IWebStartable> findStartable(String id)
  {
    return workflowContext.findStartable(this, id);
  }

  /**
   * The task's case performs the join with this session. When an end page follows, the task is
   * also kept in endedTasks so it stays findable after it has ended.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<ITask> joiningTasks(final ITask task, final WorkflowProcessElement element,
          final TaskElementKind joinTaskElementKind, final JoinTaskOptions options, final boolean hasEndPage)
  {
    return new Secure(this)
    {
    }.exec(() ->
    {
      API.checkParameterNotNull(task, "task");
      List<ITask> joiningTasks = ((Case) task.getCase()).joiningTasks(this, (Task) task, element,
              joinTaskElementKind, options);
      if (hasEndPage)
      {
        addEndedTask(task);
      }
      return joiningTasks;
    });
  }

  /**
   * Requires a non-null task. The task parks itself with this session.
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS AND OWNS TaskParkOwnWorkingTask PERMISSION")
  public void parkTask(final ITask runningTask)
  {
    new Secure(this)
    {
    }.exec(() ->
    {
      API.checkParameterNotNull(runningTask, "runningTask");
      ((Task) runningTask).park(this);
    });
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<ITask> retryJoiningTasksOnFirstJoinableTaskElement()
  {
    // Runs the protected overload below in a single transaction.
    return new Secure(this)
    {
    }.exec(
            () -> executeAndGet(this::retryJoiningTasksOnFirstJoinableTaskElement));
  }

  /**
   * A TaskRetryJoiner bound to this session moves failed join tasks back to joining and returns
   * the tasks it moved.
   */
  protected List<ITask> retryJoiningTasksOnFirstJoinableTaskElement(IPersistentTransaction tx)
  {
    TaskRetryJoiner retryTaskJoiner = new TaskRetryJoiner(workflowContext, this);
    return retryTaskJoiner.setFailedTasksToJoining(tx);
  }

  /**
   * Resets the task in a transaction with this session attached. Unlike logout, it does not call
   * backToOriginalState.
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS AND OWNS TaskResetOwnWorkingTask PERMISSION")
  public void resetTask(final ITask runningTask)
  {
    new Secure(this)
    {
    }.exec(() -> execute((tx) -> resetTask(tx, runningTask)));
  }

  private void resetTask(IPersistentTransaction tx, ITask runningTask)
  {
    new TaskResetter(tx, (Task) runningTask).withSession(this).reset();
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void setTaskPosition(ITask runningTask, String currentRequestPath)
  {
    new Secure(this)
    {
    }.exec(() ->
    {
    });
  }

  /**
   * Carries no Secure wrapper. The list must not be empty, and the case is taken from its first
   * element and receives the whole list.
   */
  @Override
  public Task endJoiningTasksAndStartNewTasks(final List<ITask> joiningTasks, final IProcessData startProcessData,
          final NewTasksDefinition newTasksDefinition)
  {
    API.checkParameterNotEmpty(joiningTasks, "joiningTasks");
    return ((Case) joiningTasks.get(0).getCase()).endJoiningTasksAndStartNewTasks(this, joiningTasks,
            startProcessData, newTasksDefinition);
  }
  
  /**
   * Passes -1 as the id of the task to keep, then resets the working tasks as logout does.
   */
  void destroy(IPersistentTransaction tx)
  {
    logout(tx, -1L);
  }
  
  /**
   * Copies the working tasks into a list first, so the loop runs over a fixed snapshot even if
   * resetting changes the map. Each task except currentTaskId is reset back to its original state.
   */
  void logout(IPersistentTransaction tx, long currentTaskId)
  {
    ArrayList<WorkingTaskInfo> tasks = new ArrayList<>(workingTasks.values());
    for (WorkingTaskInfo workingTask : tasks)
    {
      Task task = workingTask.task;
      if (task.getId() == currentTaskId)
      {
        continue;
      }
      new TaskResetter(tx, task).withSession(this).backToOriginalState().reset();
    }
  }
  
  /**
   * From here, members without their own comment forward unchanged to the wrapped session.
   */
  @Override
  public void authenticateSessionUser(String userName, Password password, long currentTaskId)
  {
    session.authenticateSessionUser(userName, password, currentTaskId);
  }

  @Override
  public boolean loginSessionUser(String userName, String password, long currentTaskId)
  {
    return session.loginSessionUser(userName, password, currentTaskId);
  }

  @Override
  public boolean checkPassword(String password)
  {
    return session.checkPassword(password);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor,
          IPermission permission) 
  {
    session.checkPermission(securityDescriptor, permission);
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    return session.getActiveSubstitutions();
  }

  @Override
  public Object getAttribute(String attributeName)
  {
    return session.getAttribute(attributeName);
  }

  @Override
  public Set<String> getAttributeNames()
  {
    return session.getAttributeNames();
  }

  @Override
  public Object removeAttribute(String attributeName)
  {
    return session.removeAttribute(attributeName);
  }

  @Override
  public void clearAttributes()
  {
    session.clearAttributes();
  }

  @Override
  public Object setAttribute(String attributeName, Object attributeValue)
  {
    return session.setAttribute(attributeName, attributeValue);
  }

  @Override
  public String getClusterNode()
  {
    return session.getClusterNode();
  }

  @Override
  public Set<String> getHttpSessionIdentifiers()
  {
    return session.getHttpSessionIdentifiers();
  }

  @Override
  public int getIdentifier()
  {
    return session.getIdentifier();
  }

  @Override
  public List<ISession> getMySessions()
  {
    return session.getMySessions();
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return session.getSecurityContext();
  }

  @Override
  public IUser getSessionUser()
  {
    return session.getSessionUser();
  }

  @Override
  public boolean hasActiveSubstitutions()
  {
    return session.hasActiveSubstitutions();
  }

  @Override
  public boolean hasMoreThanOneSession()
  {
    return session.hasMoreThanOneSession();
  }

  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor,
          IPermission permission)
  {
    return session.hasPermission(securityDescriptor, permission);
  }

  @Override
  public boolean isAbsent()
  {
    return session.isAbsent();
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(String securityMemberName)
  {
    return session.isMemberThroughActiveSubstitution(securityMemberName);
  }

  @Override
  public boolean isSessionUserUnknown()
  {
    return session.isSessionUserUnknown();
  }

  /**
   * Calls equals on the system user, so a null session user gives false.
   */
  @Override
  public boolean isSessionUserSystemUser()
  {
    IUser sessionUser = session.getSessionUser();
    IUser systemUser = getSecurityContext().users().system();
    return systemUser.equals(sessionUser);
  }

  @Override
  public void logoutSessionUser(long currentTaskId)
  {
    session.logoutSessionUser(currentTaskId);
  }

  @Override
  public Set<HttpSession> getHttpSessions()
  {
    return session.getHttpSessions();
  }

  @Override
  public HttpSession getOrComputeSession(ServletContext servletContext, Supplier<HttpSession> sessionCreator)
  {
    return session.getOrComputeSession(servletContext, sessionCreator);
  }

  @Override
  public boolean addHttpSession(HttpSession httpSession)
  {
    return session.addHttpSession(httpSession);
  }

  @Override
  public void removeHttpSession(HttpSession httpSession)
  {
    session.removeHttpSession(httpSession);
  }

  @Override
  public boolean canActAsUser(IUser user)
  {
    return session.canActAsUser(user);
  }

  @Override
  public boolean canActAsUser(IUser user, IUserToken.SubstituteInclusion substituteInclusion)
  {
    return session.canActAsUser(user, substituteInclusion);
  }

  @Override
  public boolean hasRole(IRole role)
  {
    return session.hasRole(role);
  }

  @Override
  public IRoleMatcher has()
  {
    return session.has();
  }

  @Override
  public String getSessionUserName()
  {
    return session.getSessionUserName();
  }

  @Override
  public Locale getContentLocale()
  {
    return session.getContentLocale();
  }

  @Override
  public Locale getFormattingLocale()
  {
    return session.getFormattingLocale();
  }

  @Override
  public void setContentLocale(Locale contentLocale)
  {
    session.setContentLocale(contentLocale);
  }

  @Override
  public void setFormattingLocale(Locale formattingLocale)
  {
    session.setFormattingLocale(formattingLocale);
  }

  @Override
  public boolean isTemporary()
  {
    return session.isTemporary();
  }

  /**
   * Resolves expiry responsibles only when the update definition marks them as changed. Each name
   * is resolved through this session's security context, with the session user as creator, and
   * added in order. Example: the changed names A and B become two members in that order. When the
   * responsibles are unchanged, an empty list is passed to the task.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task updateTask(ITask task, TaskUpdateDefinition updateDefinition)
  {
    return new Secure(this)
    {
    }.exec(
            () -> executeAndGet((transaction) ->
            {
              List<ISecurityMember> expiryResponsibles = new ArrayList<>();
              if (updateDefinition.getExpiryResponsible().isChanged())
              {
                for (String responsible : updateDefinition.getExpiryResponsible().getValue())
                {
                  ISecurityMember expiryResponsible = ResponsibleResolver.create().securityContext(
                          getSecurityContext()).responsibleName(responsible).creatorUser(getSessionUser()).find();
                  expiryResponsibles.add(expiryResponsible);
                }
              }
              ((Task) task).updateTask(updateDefinition, expiryResponsibles);
              return (Task) task;
            }));
  }

  /**
   * Returns a new ProcessData on every call.
   */
  @Override
  public IProcessData createProcessData()
  {
    return new ProcessData();
  }

  @Override
  public WorkflowContext getWorkflowContext()
  {
    return workflowContext;
  }

  /**
   * Finds a transient (not yet persisted) working task of this session
   *
   * @param taskId
   * @return transient working task, otherwise null
   */
  public Task findTransientTask(final long taskId)
  {
    return getWorkingTaskInfo(taskId)
    .map(info -> info.task)
    .filter(task -> !task.isPersistent())
    .orElse(null);
  }

  /**
   * Same as the id variant, but finds the working task by uuid through a full scan.
   */
  public Task findTransientTask(String uuid)
  {
    return getWorkingTaskInfo(uuid)
            .map(info -> info.task)
            .filter(task -> !task.isPersistent())
            .orElse(null);
  }

  @Override
  public String toString()
  {
    return session.toString();
  }
  
  /**
   * Finds a (potentially) transient case reference for the given case id.<br>
   * This may return a transient case in case the search for the case id was done on a case which is not yet
   * persisted and this session contained modifications of this transient case.
   * 
   * @param caseId search case in transient cases of this session
   * @return transient case if this session has a modified one, otherwise null.
   */
  public Case findTransientCase(long caseId)
  {
    // Skips persistent tasks and returns the case of the first transient working task whose case
    // id matches. Map iteration order decides which task is checked first.
    for (WorkingTaskInfo workingTask : workingTasks.values())
    {
      if (workingTask.task.isPersistent())
      {
        continue;
      }
      if (workingTask.task.getCase().getId() == caseId)
      {
        return workingTask.task.getCase();
      }
    }
    return null;
  }

  /**
   * Same scan as above, matching on the case uuid.
   */
  public Case findTransientCase(String uuid)
  {
    for (WorkingTaskInfo workingTask : workingTasks.values())
    {
      if (workingTask.task.isPersistent())
      {
        continue;
      }
      if (workingTask.task.getCase().uuid().equals(uuid))
      {
        return workingTask.task.getCase();
      }
    }
    return null;
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(ISecurityMember securityMember)
  {
    return session.isMemberThroughActiveSubstitution(securityMember);
  }

  @Override
  public IUser getSessionUserInternal()
  {
    return session.getSessionUserInternal();
  }

  /**
   * Asks the wrapped session whether it equals obj. Equality and hashing therefore follow the
   * wrapped session's rules.
   */
  @Override
  public boolean equals(Object obj)
  {
    return session.equals(obj);
  }

  @Override
  public int hashCode()
  {
    return session.hashCode();
  }

  @Override
  public ILocaleInfo getContentLocaleInfo()
  {
    return session.getContentLocaleInfo();
  }

  @Override
  public ILocaleInfo getFormattingLocaleInfo()
  {
    return session.getFormattingLocaleInfo();
  }

  /**
   * Requires the wrapped session to be an IAuthorisable, otherwise the cast throws
   * ClassCastException.
   */
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return ((IAuthorisable)session).getSecurityContext(tx);
  }

  @Override
  public void authenticateSessionUser(IUser user, String authenticationMode, long currentTaskId)
  {
    session.authenticateSessionUser(user, authenticationMode, currentTaskId);
  }

  @Override
  public String getAuthenticationMode()
  {
    return session.getAuthenticationMode();
  }

  /**
   * Clears the working tasks without resetting them, unlike logout.
   */
  void cleanup()
  {
    workingTasks.clear();
  }

  /**
   * Counts only the tasks registered as working in this session.
   */
  @Override
  public int getWorkingTaskCount()
  {
    return workingTasks.size();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession executionContext, String attributeName)
  {
    // Requires the wrapped session to be an IAuthorisableWithAttribute, otherwise the cast throws
    // ClassCastException.
    return ((IAuthorisableWithAttribute)session).matchesAttribute(tx, executionContext, attributeName);
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal userProvidedByWebContainer)
  {
    session.authenticateWebContainerApprovedUser(userProvidedByWebContainer);
  }

  @Override
  public void changeSessionUser(IUser user, String authenticationMode)
  {
    session.changeSessionUser(user, authenticationMode);
  }

  @Override
  public void setGlobalCookieId(String globalCookieId)
  {
    session.setGlobalCookieId(globalCookieId);
  }

  @Override
  public String getGlobalCookieId()
  {
    return session.getGlobalCookieId();
  }

  @Override
  public AuthenticationResult login(String userName, String password)
  {
    return session.login(userName, password);
  }

  @Override
  public Instant createdAt()
  {
    return session.createdAt();
  }

  @Override
  public String creationReason()
  {
    return session.creationReason();
  }

  @Override
  public void accessed()
  {
    session.accessed();
  }

  @Override
  public Instant lastAccessedAt()
  {
    return session.lastAccessedAt();
  }

  @Override
  public boolean isNew()
  {
    return session.isNew();
  }

  @Override
  public boolean authenticated()
  {
    return session.authenticated();
  }
}
