/*
 * Wraps an ISessionInternal and adds per-session workflow operations to it: creating tasks and
 * cases, resuming, ending, failing, parking, resetting and joining tasks. Nearly all plain session
 * and security calls are forwarded unchanged to the wrapped session. The workflow operations
 * mostly run inside a Secure block tied to their PermissionCheck annotation, and many also run
 * inside a transaction from the WorkflowManager. Two in-memory maps hold the session's state.
 * Working tasks are added and removed through transaction commands, so a rollback reverses the
 * change. Ended tasks that show an end page are cached for five minutes. Logout and destroy reset
 * the remaining working tasks to the state they had when they were registered.
 */
package ch.veltavan.ivy.workflow.internal;

import static ch.veltavan.api.API.checkObjectState;
import static ch.veltavan.api.API.checkParameterNotEmpty;
import static ch.veltavan.api.API.checkParameterNotNull;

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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ArrayUtils;

public class WorkflowSession implements
        IWorkflowSession, ISessionInternal, IAuthorisableWithAttribute {

  /**
   * Snapshot of a task that is working in this session, together with the time it was registered
   * and the state the task had at that moment.
   */
  record WorkingTaskInfo(Task task, Date resumeTime, TaskState originalState) {
    /**
     * Takes the resume time from Now.asDate and reads the task's state when the info is created,
     * so originalState is the state before any later change made in this session.
     */
    private WorkingTaskInfo(Task task) {
      this(task, Now.asDate("task.resume"), task.getState());
    }
  }

  public static final String SESSION_ATTRIBUTE_NAME = WorkflowSession.class.getName();

  /**
   * After this delay, the scheduled job removes an ended task from endedTasks. Until then,
   * findEndedTask returns it from memory without a database lookup or owner check.
   */
  private static final Duration REMOVE_ENDED_TASK_JOB_DELAY = Duration.ofMinutes(5);

  /**
   * The wrapped session. Equality, hashing, toString and all security and attribute calls delegate
   * to it.
   */
  private final ISessionInternal session;
  private final WorkflowContext workflowContext;

  /**
   * Working tasks of this session keyed by task id. Entries are only put or removed through
   * transaction commands in addWorkingTask and removeWorkingTask, or dropped wholesale in cleanup.
   */
  private final Map<Long, WorkingTaskInfo> workingTasks = new ConcurrentHashMap<>();
  /**
   * Concurrent because the removal job scheduled in addEndedTask removes entries from a job
   * thread, separate from the request that added them.
   */
  private final ConcurrentMap<Long, Task> endedTasks = new ConcurrentHashMap<>();

  public WorkflowSession(WorkflowContext workflowContext, ISessionInternal session) {
    this.workflowContext = workflowContext;
    this.session = session;
  }

  /**
   * Wraps the start as a PROCESS-kind creation options object and delegates to the overload. Only
   * this entry point carries the system-session check, because the options overload has none of
   * its own.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task createTaskAndCase(IProcessStart processStart) {
    return new Secure(this) {}.exec(() -> {
      return createTaskAndCase(
              new TaskAndCaseCreationOptions(processStart, TaskAndCaseCreationOptions.ProcessStartKind.PROCESS));
    });
  }

  @Override
  public Task createTaskAndCase(TaskAndCaseCreationOptions creationOptions) {
    // Case.create builds the case along with its first task, and that first task is the result.
    Case caze = Case.create(this, creationOptions);
    return caze.getFirstTask();
  }

  public WorkflowManager getWorkflowManager() {
    return workflowContext.getWorkflowManager();
  }

  /**
   * Registers the map change as a transaction command, so the task becomes visible as working only
   * when the command executes. A rollback removes the entry again. Putting an id that is already
   * present replaces its info with a fresh resume time and state, and the rollback then removes it
   * completely rather than restoring the old info.
   */
  public void addWorkingTask(IPersistentTransaction tx, final Task task) {
    tx.executeCommand(new PersistentTransactionCommand() {

      @Override
      public void execute() {
        workingTasks.put(task.getId(), new WorkingTaskInfo(task));
      }

      @Override
      public void postRollback() {
        workingTasks.remove(task.getId());
      }
    });
  }

  /**
   * Remembers whatever info was removed so that postRollback can put it back. If the task was not
   * registered, nothing is removed, and a rollback then leaves the map unchanged.
   */
  void removeWorkingTask(IPersistentTransaction tx, final Task task) {
    tx.executeCommand(new PersistentTransactionCommand() {

      private WorkingTaskInfo workingTask;

      @Override
      public void execute() {
        workingTask = workingTasks.remove(task.getId());
      }

      @Override
      public void postRollback() {
        if (workingTask != null) {
          workingTasks.put(task.getId(), workingTask);
        }
      }
    });
  }

  /**
   * Checks the in-memory ended-task cache first, with no user check. Otherwise it needs a session
   * user, loads the task by id, and returns it only if its state is one of the four ended states
   * and its worker is the session user. A task that is not found yields null.
   */
  @Override
  public Task findEndedTask(long taskId) {
    Task task = endedTasks.get(taskId);
    if (task != null) {
      return task;
    }

    IUser sessionUser = getSessionUser();
    if (sessionUser == null) {
      return null;
    }

    task = workflowContext.getTasks().find().byId(taskId);
    if (task != null) {
      // Treats tasks waiting for or in a join as ended, alongside DONE.
      var endedStates = new TaskState[] { TaskState.DONE, TaskState.JOIN_FAILED, TaskState.READY_FOR_JOIN,
              TaskState.JOINING };
      if (!ArrayUtils.contains(endedStates, task.getState())) {
        return null;
      }
      if (!sessionUser.equals(task.getWorkerUser())) {
        return null;
      }
    }
    return task;
  }

  /**
   * Searches only this session's working tasks in memory, never the database, so a task working in
   * another session yields null.
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS AND OWNS TaskReadAllOwnWorking PERMISSION")
  public Task findWorkingTask(final long taskIdentifier) {
    return new Secure(this) {}.exec(() -> {
      return getWorkingTaskInfo(taskIdentifier)
              .map(info -> info.task)
              .orElse(null);
    });
  }

  /**
   * Runs the reset in its own transaction. The private overload decides whether anything happens
   * at all.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void resetWorkingTaskOnTaskStartRequest(long taskId, String requestPath) {
    new Secure(this) {}.exec(() -> {
      execute(tx -> {
        resetWorkingTaskOnTaskStartRequest(tx, taskId, requestPath);
      });
    });
  }

  /**
   * Resets only a task working in this session whose start request path equals the given path.
   * Objects.equals treats two nulls as equal. For example, if task 7 is working with start path
   * "a/b", a request for "a/b" resets it, while "a/c" or an unknown id returns without change. A
   * match in state CREATED throws instead.
   */
  private void resetWorkingTaskOnTaskStartRequest(IPersistentTransaction tx, long taskId, String requestPath) {
    WorkingTaskInfo workingTaskInfo = workingTasks.get(taskId);
    if (workingTaskInfo == null) {
      return;
    }
    if (!Objects.equals(requestPath, workingTaskInfo.task.getStart().getStartRequestPath())) {
      return;
    }
    if (workingTaskInfo.task.getState() == TaskState.CREATED) {
      throw new IllegalStateException("Task '" + taskId + "' cannot be reset on task request start");
    }
    resetTask(tx, workingTaskInfo.task);
  }

  Optional<WorkingTaskInfo> getWorkingTaskInfo(long taskIdentifier) {
    return Optional.ofNullable(workingTasks.get(taskIdentifier));
  }

  /**
   * Linear scan over the working tasks. findAny returns any matching entry if, unusually, more
   * than one shares the uuid.
   */
  Optional<WorkingTaskInfo> getWorkingTaskInfo(String uuid) {
    return workingTasks.values().stream()
            .filter(task -> task.task.uuid().equals(uuid))
            .findAny();
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task resumeTask(long taskId) {
    // Resumes with a null request path and returns only the resumed task from the result.
    return new Secure(this) {}.exec(() -> (Task) resumeTask(taskId, null).getResumedTask());
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public ResumeTaskResult resumeTask(long taskId, String requestPath) {
    // Runs the lookup and resume in one transaction so both see the same data.
    return new Secure(this) {}.exec(() -> executeAndGet(tx -> resumeTask(tx, taskId, requestPath)));
  }

  /**
   * An unknown id yields a taskNotFound result rather than an exception. Otherwise the task
   * resumes itself, with this session as the worker session.
   */
  ResumeTaskResult resumeTask(IPersistentTransaction tx, long taskId, String requestPath) {
    Task task = new TaskFinder(workflowContext).find(tx, taskId);
    if (task == null) {
      return ResumeTaskResult.taskNotFound(taskId);
    }
    return task.resume(tx, this, requestPath);
  }

  /**
   * Both helpers run their callback in a transaction from the workflow manager, which the
   * callbacks receive as tx.
   */
  private <T> T executeAndGet(ITransactionExecutable<T> transactionExecutable) {
    return getWorkflowManager().tx().executeAndGet(transactionExecutable);
  }

  private void execute(ITransactionExecutableWithoutResult transactionExecutable) {
    getWorkflowManager().tx().execute(transactionExecutable);
  }

  public ISession getSession() {
    return session;
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task createTaskAndCase(ITask creatorTask, IProcessStart processStart, IProcessData startProcessData,
          CaseDefinition caseDefinition, TaskDefinition taskDefinition) {
    return new Secure(this) {}.exec(() -> {
      // These checks run inside Secure, so the permission check comes before parameter validation.
      // The creator task must be working or suspended.
      checkParameterNotNull(creatorTask, "creatorTask");
      checkParameterNotNull(processStart, "processStart");
      checkObjectState(creatorTask.getState(), "creatorTask", TaskState.WORKING_OR_SUSPENDED_STATES);
      checkParameterNotNull(startProcessData, "startProcessData");
      checkParameterNotNull(caseDefinition, "caseDefinition");
      checkParameterNotNull(taskDefinition, "taskDefinition");

      // The triggered case and its first task are created in a single transaction. The first task
      // is returned after it commits.
      Case caze = getWorkflowManager().tx().executeAndGet(
              tx -> new TriggeredCaseCreator(this,
                      processStart, (Task) creatorTask, startProcessData, caseDefinition,
                      taskDefinition, tx).create());
      return caze.getFirstTask();
    });
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void endWorkingTask(ITask runningTask, WorkflowProcessElement element, boolean hasEndPage) {
    new Secure(this) {}.exec(() -> {
      checkParameterNotNull(runningTask, "runningTask");
      ((Task) runningTask).end(this, element);
      if (hasEndPage) {
        addEndedTask(runningTask);
      }
    });
  }

  /**
   * putIfAbsent keeps the first task cached under an id, yet every call schedules its own removal
   * job. The earliest job to run removes the entry, five minutes after the first call.
   */
  private void addEndedTask(ITask task) {
    long identifier = task.getId();
    endedTasks.putIfAbsent(identifier, (Task) task);

    IJob.create("Removes the ended task " + identifier + " on the workflow session")
            .run(() -> endedTasks.remove(identifier))
            .schedule()
            .withDelay(REMOVE_ENDED_TASK_JOB_DELAY)
            .once();
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void failTask(ITask failedTask, String failReason, boolean retryAfterFailedTimeout) {
    new Secure(this) {}.exec(() -> {
      checkParameterNotNull(failedTask, "failedTask");
      checkParameterNotNull(failReason, "failReason");
      ((Task) failedTask).fail(failReason, retryAfterFailedTimeout);
    });
  }

  @Override
  public List<IProcessStart> getStartableProcessStarts() {
    // These four startable queries delegate to the workflow context, passing this session so the
    // context can tailor the result to it.
    return workflowContext.getStartableProcessStarts(this);
  }

  @Override
  public List<IWebStartable> getStartables() {
    return workflowContext.getStartables(this);
  }

  @Override
  public Stream<IWebStartable> getAllStartables() {
    return workflowContext.getAllStartables(this);
  }

  @Override
  public Optional<IWebStartable> findStartable(String id) {
    return workflowContext.findStartable(this, id);
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<ITask> joiningTasks(ITask task, WorkflowProcessElement element, TaskElementKind joinTaskElementKind,
          JoinTaskOptions options, boolean hasEndPage) {
    return new Secure(this) {}.exec(() -> {
      checkParameterNotNull(task, "task");
      // The task's own case performs the join. As in endWorkingTask, the task is cached for an end
      // page only when hasEndPage is set.
      List<ITask> joiningTasks = ((Case) task.getCase()).joiningTasks(this, (Task) task, element
              , joinTaskElementKind, options);
      if (hasEndPage) {
        addEndedTask(task);
      }
      return joiningTasks;
    });
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS AND OWNS TaskParkOwnWorkingTask PERMISSION")
  public void parkTask(ITask runningTask) {
    new Secure(this) {}.exec(() -> {
      checkParameterNotNull(runningTask, "runningTask");
      ((Task) runningTask).park(this);
    });
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<ITask> retryJoiningTasksOnFirstJoinableTaskElement() {
    return new Secure(this) {}.exec(() -> {
      return executeAndGet(this::retryJoiningTasksOnFirstJoinableTaskElement);
    });
  }

  /**
   * Sets failed join tasks back to joining inside the transaction given by the caller, and returns
   * the tasks it changed.
   */
  protected List<ITask> retryJoiningTasksOnFirstJoinableTaskElement(IPersistentTransaction tx) {
    TaskRetryJoiner retryTaskJoiner = new TaskRetryJoiner(workflowContext, this);
    return retryTaskJoiner.setFailedTasksToJoining(tx);
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS AND OWNS TaskResetOwnWorkingTask PERMISSION")
  public void resetTask(ITask runningTask) {
    new Secure(this) {}.exec(() -> {
      execute(tx -> {
        resetTask(tx, runningTask);
      });
    });
  }

  /**
   * Resets a single task with this session attached. Unlike logout, it does not request a return
   * to the original state.
   */
  private void resetTask(IPersistentTransaction tx, ITask runningTask) {
    new TaskResetter(tx, (Task) runningTask)
            .withSession(this)
            .reset();
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void setTaskPosition(ITask runningTask, String currentRequestPath) {
    // the task position is not tracked; only the permission check is performed
    new Secure(this) {}.exec(() -> {});
  }

  @Override
  public Task endJoiningTasksAndStartNewTasks(List<ITask> joiningTasks, IProcessData startProcessData,
          NewTasksDefinition newTasksDefinition) {
    // The list must not be empty, because the case of its first task handles the whole list.
    checkParameterNotEmpty(joiningTasks, "joiningTasks");
    return ((Case) joiningTasks.get(0).getCase()).endJoiningTasksAndStartNewTasks(this, joiningTasks, startProcessData,
            newTasksDefinition);
  }

  /**
   * Passes -1 as the task to keep, so every working task whose id differs from -1 is reset.
   */
  void destroy(IPersistentTransaction tx) {
    logout(tx, -1);
  }

  /**
   * Iterates over a copy of the values, so changes the resetter may make to workingTasks do not
   * disturb the loop. The task of the current request is skipped, and every other task goes back
   * to its original state.
   */
  void logout(IPersistentTransaction tx, long currentTaskId) {
    List<WorkingTaskInfo> tasks = new ArrayList<>(workingTasks.values());
    for (WorkingTaskInfo workingTask : tasks) {
      Task task = workingTask.task;
      if (task.getId() != currentTaskId) {
        new TaskResetter(tx, task)
                .withSession(this)
                .backToOriginalState()
                .reset();
      }
    }
  }

  /**
   * From here on, the session methods forward unchanged to the wrapped session, except where
   * noted.
   */
  @Override
  public void authenticateSessionUser(String userName, Password password, long currentTaskId) {
    session.authenticateSessionUser(userName, password, currentTaskId);
  }

  @Override
  public boolean loginSessionUser(String userName, String password, long currentTaskId) {
    return session.loginSessionUser(userName, password, currentTaskId);
  }

  @Override
  public boolean checkPassword(String password) {
    return session.checkPassword(password);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission) {
    session.checkPermission(securityDescriptor, permission);
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions() {
    return session.getActiveSubstitutions();
  }

  @Override
  public Object getAttribute(String attributeName) {
    return session.getAttribute(attributeName);
  }

  @Override
  public Set<String> getAttributeNames() {
    return session.getAttributeNames();
  }

  @Override
  public Object removeAttribute(String attributeName) {
    return session.removeAttribute(attributeName);
  }

  @Override
  public void clearAttributes() {
    session.clearAttributes();
  }

  @Override
  public Object setAttribute(String attributeName, Object attributeValue) {
    return session.setAttribute(attributeName, attributeValue);
  }

  @Override
  public String getClusterNode() {
    return session.getClusterNode();
  }

  @Override
  public Set<String> getHttpSessionIdentifiers() {
    return session.getHttpSessionIdentifiers();
  }

  @Override
  public int getIdentifier() {
    return session.getIdentifier();
  }

  @Override
  public List<ISession> getMySessions() {
    return session.getMySessions();
  }

  @Override
  public ISecurityContext getSecurityContext() {
    return session.getSecurityContext();
  }

  @Override
  public IUser getSessionUser() {
    return session.getSessionUser();
  }

  @Override
  public boolean hasActiveSubstitutions() {
    return session.hasActiveSubstitutions();
  }

  @Override
  public boolean hasMoreThanOneSession() {
    return session.hasMoreThanOneSession();
  }

  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission) {
    return session.hasPermission(securityDescriptor, permission);
  }

  @Override
  public boolean isAbsent() {
    return session.isAbsent();
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(String securityMemberName) {
    return session.isMemberThroughActiveSubstitution(securityMemberName);
  }

  @Override
  public boolean isSessionUserUnknown() {
    return session.isSessionUserUnknown();
  }

  /**
   * Compares from the system user's side, so a null session user gives false rather than an
   * exception.
   */
  public boolean isSessionUserSystemUser() {
    IUser sessionUser = session.getSessionUser();
    IUser systemUser = this.getSecurityContext().users().system();
    return systemUser.equals(sessionUser);
  }

  @Override
  public void logoutSessionUser(long currentTaskId) {
    session.logoutSessionUser(currentTaskId);
  }

  @Override
  public Set<HttpSession> getHttpSessions() {
    return session.getHttpSessions();
  }

  @Override
  public HttpSession getOrComputeSession(ServletContext servletContext, Supplier<HttpSession> sessionCreator) {
    return session.getOrComputeSession(servletContext, sessionCreator);
  }

  @Override
  public void addHttpSession(HttpSession httpSession) {
    this.session.addHttpSession(httpSession);
  }

  @Override
  public void removeHttpSession(HttpSession httpSession) {
    this.session.removeHttpSession(httpSession);
  }

  @Override
  public boolean canActAsUser(IUser user) {
    return session.canActAsUser(user);
  }

  @Override
  public boolean canActAsUser(IUser user, IUserToken.SubstituteInclusion substituteInclusion) {
    return session.canActAsUser(user, substituteInclusion);
  }

  @Override
  public boolean hasRole(IRole role) {
    return session.hasRole(role);
  }

  @Override
  public IRoleMatcher has() {
    return session.has();
  }

  @Override
  public String getSessionUserName() {
    return session.getSessionUserName();
  }

  @Override
  public Locale getContentLocale() {
    return session.getContentLocale();
  }

  @Override
  public Locale getFormattingLocale() {
    return session.getFormattingLocale();
  }

  @Override
  public void setContentLocale(Locale contentLocale) {
    session.setContentLocale(contentLocale);
  }

  @Override
  public void setFormattingLocale(Locale formattingLocale) {
    session.setFormattingLocale(formattingLocale);
  }

  @Override
  public boolean isTemporary() {
    return session.isTemporary();
  }

  /**
   * Everything runs in one transaction. Each expiry responsible name is resolved to a security
   * member, with the session user as the creator. If the expiry responsible is unchanged, an empty
   * list is passed and the task applies the rest of the definition.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task updateTask(ITask task, TaskUpdateDefinition updateDefinition) {
    return new Secure(this) {}.exec(() -> {
      return executeAndGet(tx -> {
        var expiryResponsibles = new ArrayList<ISecurityMember>();
        if (updateDefinition.getExpiryResponsible().isChanged()) {
          for (var responsible : updateDefinition.getExpiryResponsible().getValue()) {
            ISecurityMember expiryResponsible = ResponsibleResolver.create()
                    .securityContext(getSecurityContext())
                    .responsibleName(responsible)
                    .creatorUser(getSessionUser())
                    .find();
            expiryResponsibles.add(expiryResponsible);
          }
        }

        ((Task) task).updateTask(updateDefinition, expiryResponsibles);
        return (Task) task;
      });
    });
  }

  @Override
  public IProcessData createProcessData() {
    // A fresh, empty process data object that is not attached to this session or to any task.
    return new ProcessData();
  }

  @Override
  public WorkflowContext getWorkflowContext() {
    return workflowContext;
  }

  /**
   * A task is transient when it is not persistent. Only this session's working tasks are searched,
   * so a persistent or foreign task yields null.
   */
  public Task findTransientTask(long taskId) {
    return getWorkingTaskInfo(taskId)
            .map(info -> info.task)
            .filter(task -> !task.isPersistent())
            .orElse(null);
  }

  public Task findTransientTask(String uuid) {
    return getWorkingTaskInfo(uuid)
            .map(info -> info.task)
            .filter(task -> !task.isPersistent())
            .orElse(null);
  }

  @Override
  public String toString() {
    return session.toString();
  }

  /**
   * Returns the case of the first non-persistent working task whose case id matches, in map
   * iteration order. It returns null when none match.
   */
  public Case findTransientCase(long caseId) {
    for (var workingTask : workingTasks.values()) {
      if (!workingTask.task.isPersistent() && workingTask.task.getCase().getId() == caseId) {
        return workingTask.task.getCase();
      }
    }
    return null;
  }

  /**
   * Same search as the id overload, matching on the case uuid instead.
   */
  public Case findTransientCase(String uuid) {
    for (var workingTask : workingTasks.values()) {
      if (!workingTask.task.isPersistent() && workingTask.task.getCase().uuid().equals(uuid)) {
        return workingTask.task.getCase();
      }
    }
    return null;
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(ISecurityMember securityMember) {
    return session.isMemberThroughActiveSubstitution(securityMember);
  }

  @Override
  public IUser getSessionUserInternal() {
    return session.getSessionUserInternal();
  }

  /**
   * Equality and hash come from the wrapped session, so a WorkflowSession compared against its own
   * session is equal and shares its hash code.
   */
  @Override
  public boolean equals(Object obj) {
    return session.equals(obj);
  }

  @Override
  public int hashCode() {
    return session.hashCode();
  }

  @Override
  public ILocaleInfo getContentLocaleInfo() {
    return session.getContentLocaleInfo();
  }

  @Override
  public ILocaleInfo getFormattingLocaleInfo() {
    return session.getFormattingLocaleInfo();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Casts the wrapped session, so it must implement IAuthorisable or this call throws
    // ClassCastException.
    return ((IAuthorisable) session).getSecurityContext(tx);
  }

  @Override
  public void authenticateSessionUser(IUser user, String authenticationMode, long currentTaskId) {
    session.authenticateSessionUser(user, authenticationMode, currentTaskId);
  }

  @Override
  public String getAuthenticationMode() {
    return session.getAuthenticationMode();
  }

  /**
   * Drops all working-task entries without resetting the tasks, unlike logout and destroy.
   */
  void cleanup() {
    workingTasks.clear();
  }

  @Override
  public int getWorkingTaskCount() {
    // Counts only the tasks currently registered as working in this session.
    return workingTasks.size();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession executionContext,
          String attributeName) {
    // Like getSecurityContext(tx), this relies on the wrapped session also implementing
    // IAuthorisableWithAttribute.
    return ((IAuthorisableWithAttribute) session).matchesAttribute(tx, executionContext, attributeName);
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal userProvidedByWebContainer) {
    this.session.authenticateWebContainerApprovedUser(userProvidedByWebContainer);
  }

  @Override
  public void changeSessionUser(IUser user, String authenticationMode) {
    this.session.changeSessionUser(user, authenticationMode);
  }

  @Override
  public void setGlobalCookieId(String globalCookieId) {
    this.session.setGlobalCookieId(globalCookieId);
  }

  @Override
  public String getGlobalCookieId() {
    return session.getGlobalCookieId();
  }

  @Override
  public AuthenticationResult login(String userName, String password) {
    return session.login(userName, password);
  }

  @Override
  public Instant createdAt() {
    return this.session.createdAt();
  }

  @Override
  public String creationReason() {
    return this.session.creationReason();
  }

  @Override
  public void accessed() {
    this.session.accessed();
  }

  @Override
  public Instant lastAccessedAt() {
    return this.session.lastAccessedAt();
  }

  @Override
  public boolean isNew() {
    return this.session.isNew();
  }

  @Override
  public boolean authenticated() {
    return session.authenticated();
  }
}
