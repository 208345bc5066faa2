package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;
import ch.veltavan.ivy.workflow.internal.di.TaskProvider;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.ivy.workflow.note.Note;
import ch.veltavan.ivy.workflow.note.Notes;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;
import ch.veltavan.ivy.workflow.task.IActivator;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;
import ch.veltavan.ivy.workflow.task.expiry.Expiry;
import ch.veltavan.ivy.workflow.task.responsible.Responsibles;

import com.google.inject.ProvidedBy;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A workflow task. Injecting ITask resolves through TaskProvider. Notes are kept by notes(), and
 * the INoteable defaults below only forward to it.
 */
@ProvidedBy(TaskProvider.class)
@PublicAPI
public interface ITask extends INoteable {

  @PublicAPI
  IApplication getApplication();

  @PublicAPI
  IWorkflowContext getWorkflowContext();

  /**
   * The process model of the root case
   *
   * @return A cached instance of a process model which is not dependent on the session
   */
  @PublicAPI
  IProcessModel getProcessModel();

  /**
   * The process model version of the root case
   */
  @PublicAPI
  IWorkflowProcessModelVersion getProcessModelVersion();

  @PublicAPI
  ICase getCase();

  @PublicAPI
  ITaskSwitchEvent getStartSwitchEvent();

  @PublicAPI
  ITaskStart getStart();

  @PublicAPI
  ITaskSwitchEvent getEndSwitchEvent();

  @PublicAPI
  ITaskEnd getEnd();

  @PublicAPI
  ITask getExpiredCreatorTask();

  /**
   * There are two lookup keys, this numeric id and the string from uuid(). findTask has an
   * overload for each.
   */
  @PublicAPI
  long getId();

  @PublicAPI
  String uuid();

  @PublicAPI
  TaskState getState();

  @PublicAPI
  TaskBusinessState getBusinessState();

  /**
   * @return reason for a failed task or null for a non failed task.
   */
  @PublicAPI
  String getFailReason();

  /**
   * Only the original and expiry priorities have setters here; the current priority has none.
   */
  @PublicAPI
  WorkflowPriority getPriority();

  @PublicAPI
  WorkflowPriority getOriginalPriority();

  @PublicAPI
  WorkflowPriority getExpiryPriority();

  @PublicAPI
  void setOriginalPriority(WorkflowPriority priority);

  @PublicAPI
  void setExpiryPriority(WorkflowPriority priority);

  /**
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  ISecurityMember getActivator();

  /**
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  IActivator activator();

  @PublicAPI
  Responsibles responsibles();

  @PublicAPI
  Expiry expiry();

  /**
   * The activator name of the task. If the task was activated by a role, only the role name is
   * returned.
   *
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  String getActivatorName();

  /**
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  void setActivator(ISecurityMember newActivator);

  /**
   * The activator of the task.
   *
   * <p>
   * <b>Note:</b> in case the originalActivator is an empty string, no activator was set yet, either
   * because the task could not be activated or the end task event of the current activity was not
   * called yet.
   *
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  IActivator originalActivator();

  /**
   * The original activator of the task.
   *
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  ISecurityMember getOriginalActivator();

  /**
   * The original activator name of the task. If the task was activated by a role, only role name is
   * returned.
   *
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  String getOriginalActivatorName();

  /**
   * @deprecated use {@link #responsibles()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  void setOriginalActivator(ISecurityMember newActivator);

  /**
   * @deprecated use {@link #expiry()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  IActivator expiryActivator();

  /**
   * The activator of the task at the moment it expires.
   *
   * <p>
   * <b>Note:</b> in case this task is not in the "EXPIRED" state, the activator name will be empty.
   *
   * @deprecated use {@link #expiry()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  ISecurityMember getExpiryActivator();

  /**
   * @deprecated use {@link #expiry()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  void setExpiryActivator(ISecurityMember expiryActivator);

  /**
   * The name of the activator of the task at the moment it expires. If the task was activated by a
   * role, only role name is returned. <b>Note:</b> in case this task is not expired, the name will
   * be empty.
   *
   * @deprecated use {@link #expiry()} instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  String getExpiryActivatorName();

  @PublicAPI
  Date getExpiryTimestamp();

  @PublicAPI
  void setExpiryTimestamp(Date newExpiryTimestamp);

  @PublicAPI
  BusinessDuration getExpiresInBusinessDuration();

  @PublicAPI
  Notes notes();

  @Override
  default INote createNote(IWorkflowSession session, String content) {
    // The session must not be null, since its user becomes the note author. Returns the note built
    // and executed by the notes builder.
    return (INote) notes().add().author(session.getSessionUser()).content(content).execute();
  }

  @Override
  default void deleteNote(INote note) {
    // Only accepts notes of type Note. Any other INote implementation fails with a
    // ClassCastException.
    notes().remove((Note) note);
  }

  @Override
  default List<INote> getNotes() {
    // Builds a fresh list on every call, so adding to or removing from it does not change the
    // task's notes.
    return notes().all().stream().map(x -> (INote) x).collect(Collectors.toList());
  }

  @Override
  default boolean hasNotes() {
    // Calls notes().all() in full just to test whether it is empty.
    return !notes().all().isEmpty();
  }

  @PublicAPI
  boolean isExpired();

  @PublicAPI
  boolean isExpiryTask();

  /**
   * @return either the taskElementPid the expiryTask should be created automatically or
   *     <code>null</code> if no automatic task creation is desired.
   */
  @PublicAPI
  String getExpiryTaskStartElementPid();

  @PublicAPI
  Date getDelayTimestamp();

  @PublicAPI
  void setDelayTimestamp(Date newDelayTimestamp);

  @PublicAPI
  IUser getWorkerUser();

  /**
   * @return the user name of the user who did work on this task
   */
  @PublicAPI
  String getWorkerUserName();

  /**
   * @return the session of the user that last began to work on this task
   */
  @PublicAPI
  IWorkflowSession getWorkerSession();

  /**
   * @return the request path as requested by the user if the task was started by a web service or
   *     html dialog etc., but null if the request path was not specified, for example if a custom
   *     application showed the process start in the user dialog.
   */
  @PublicAPI
  String getRequestPath();

  /**
   * @return the full request path if the task was started by a web service or html dialog etc. The
   *     request path may be empty, but the full request path includes all used business process
   *     model elements, for example if a custom application showed the process start in the user
   *     dialog
   */
  @PublicAPI
  String getFullRequestPath();

  @PublicAPI
  Date getStartTimestamp();

  @PublicAPI
  Date getEndTimestamp();

  @PublicAPI
  Date getModifiedTimestamp();

  @PublicAPI
  BusinessDuration getBusinessRuntime();

  @PublicAPI
  Duration getWorkingTime();

  @PublicAPI
  boolean isPersistent();

  /**
   * The intermediate event which blocks the task if the task waits for an intermediate event. If
   * the task has resumed, it returns the intermediate event that was fired.
   *
   * @return the intermediate event or <code>null</code> if the task doesn't has an intermediate
   *     event.
   */
  @PublicAPI
  IIntermediateEvent getIntermediateEvent();

  /**
   * Not part of the public API, like getNumberOfFailures below.
   */
  IIntermediateEvent getTimeoutedCreatorIntermediateEvent();

  int getNumberOfFailures();

  @PublicAPI
  String getName();

  /**
   * Sets the name of this user task. This name is used in the user dialog. If no name is set, the
   * name of the process start is used.
   *
   * @param name the name to set for this task.
   */
  @PublicAPI
  void setName(String name);

  @PublicAPI
  ILocalizedStrings names();

  @PublicAPI
  String getDescription();

  /**
   * Sets the description of this user task. The description is open for any presentation purpose.
   *
   * @param description the description to set for this task.
   */
  @PublicAPI
  void setDescription(String description);

  @PublicAPI
  ILocalizedStrings descriptions();

  /**
   * Set the category to use for this user task. If no category path is set for a user task the
   * source of the category of the user task depends on the user dialog.
   *
   * <p>
   * The Category path consists of category names separated by '/'. For example {@code "1. Level
   * Category/2. Level Category/3. Level Category"}.
   * </p>
   *
   * @param categoryPath the path of the category to use for this task
   */
  @PublicAPI
  void setCategoryPath(String categoryPath);

  @PublicAPI
  String getCategoryPath();

  /**
   * @return the category to use for this user task. Category will be loaded from the categoryPath
   *     property. Category of the user task will be created when it does not exist.
   */
  @PublicAPI
  Category getCategory();

  @PublicAPI
  ICustomFields customFields();

  @PublicAPI
  List<IWorkflowEvent> getWorkflowEvents();

  @PublicAPI
  void destroy();

  @PublicAPI
  void reset();

  @PublicAPI
  CompositeObject getStartProcessData();

  @PublicAPI
  CompositeObject getEndProcessData();

  /**
   * Not public API. canResumeWithRequestPath below returns the same result type for a process
   * element pid.
   */
  ResumeTaskResult canUserResumeTask(IUserToken userToken);

  /**
   * @return the number of times this task was resumed by a human without finishing it.
   */
  @PublicAPI
  Integer getNumberOfResumes();

  /**
   * Returns the IProcessData (OneToOneData) or null if the process element has no process data. Note
   * that this method may load the process data from hibernate if necessary.
   *
   * @param processElementId the process element id attached to the TaskElement of this task
   * @return the IProcessData of a specific process element
   */
  IProcessData getInternalProcessElementProcessData(String processElementId);

  /**
   * Returns the IProcessData or null if the process element has no process data. Note that this
   * method may load the process data from hibernate if necessary.
   *
   * @return the IProcessData of the task currently waiting
   */
  IProcessData getInternalProcessData();

  /**
   * Returns the IProcessData attached to the start of this Task as OneToOne, or null if the start
   * TaskElement has no process data.
   *
   * @return the start IProcessData
   */
  IProcessData getInternalStartProcessData();

  /**
   * Writes the CompositeObject to data store. Reset process data if given null as parameter.
   *
   * @param taskData process data of {@link ITask} which is created for the fired intermediate
   *     event.
   */
  void writeInternalStartProcessData(IProcessData taskData);

  /**
   * The members from here to canResumeWithRequestPath are not public API.
   */
  boolean isUpdatedOnStart();

  boolean isOfflineTask();

  void updateTask(TaskUpdateDefinition taskUpdateDefinition, ISecurityMember securityMember);

  ResumeTaskResult canResumeWithRequestPath(String processElementPid);

  /**
   * The getter returns IDefaultBusinessCalendar while the setter takes any IBusinessCalendar, so
   * what is set is not necessarily what is read back typed as such.
   */
  @PublicAPI
  IDefaultBusinessCalendar getBusinessCalendar();

  @PublicAPI
  void setBusinessCalendar(IBusinessCalendar newBusinessCalendar);

  @PublicAPI
  ILocationService locations();

  @PublicAPI
  WebLink getStartLink();

  @PublicAPI
  WebLink getStartLinkEmbedded();

  @PublicAPI
  WebLink getDetailLink();

  /**
   * The task that is currently worked on in the active thread or <code>null</code> if the current
   * thread has no active task or a restricted API is called or the task is not persistent.
   *
   * @return the current working task if the current thread has an active task within an
   *     {@link IWorkflowSession}.
   */
  @PublicAPI
  static ITask current() {
    // Delegates to TaskContext and returns null in the cases the javadoc lists, so callers must
    // check for null.
    return TaskContext.current();
  }
}
