package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.caze.owner.CaseOwners;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.internal.di.CaseProvider;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.ivy.workflow.note.Note;
import ch.veltavan.ivy.workflow.note.Notes;
import ch.veltavan.ivy.workflow.task.ITasks;

import com.google.inject.ProvidedBy;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A case represents a single execution instance of a process model. In most easy cases a case and process model
 * instance are identical, but in more complex situations a single case may result in the creation of several case
 * instances (for example when a called sub process start task is started in the old way) which are all merged together
 * in the case object.<br>
 * The case is also the place where case related data objects are stored. See the {@link IProcessData} interface for
 * details on this. From a program perspective the case serves as root of the case/task tree,
 * 
 * 
 * @see ITask
 */
@PublicAPI
@ProvidedBy(CaseProvider.class)
public interface ICase extends INoteable
{
  /**
   * Gets the application in which this object came into life.
   */
  @PublicAPI
  IApplication getApplication();

  /**
   * Gets the workflow context of the application in which this object came into life.
   */
  @PublicAPI
  IWorkflowContext getWorkflowContext();

  /**
   * Gets the process model in which this object came into life.
   */
  @PublicAPI
  IProcessModel getProcessModel();

  /**
   * Returns the process model version for this case. For all tasks of a case the same process model version will be
   * used. Even if the primary version is changed.
   */
  @PublicAPI
  IWorkflowProcessModelVersion getProcessModelVersion();

  /**
   * If this case is attached to a business case, it returns the corresponding {@link IBusinessCase}.
   *
   * @return corresponding {@link IBusinessCase} or null if the case is not attached to a business case
   */
  @PublicAPI
  IBusinessCase getBusinessCase();
  
  @PublicAPI
  boolean isBusinessCase();
  
  /**
   * Attaches this case and all of its sub cases to the specified (business) case.<br>
   * If the specified case is not a business case, it will become a business case.<br>
   * If this case is already attached to a business case, it will be detached from it, so that in the end this case
   * will be attached to the specified case. Otherwise it will be attached to the specified case.
   *
   * @param caseId
   * @throws IllegalArgumentException when trying to attach this case or its sub cases to themselves
   * @throws IllegalArgumentException When trying to attach to a sub case of this case or as defensive check on possible
   *           corner cases when the id of the given case can not be found
   */
  @PublicAPI
  void attachToBusinessCase(long caseId);
  
  /**
   * Returns the primary key of this case object.
   */
  @PublicAPI
  long getId();
  
  /**
   * The global case unique id of this case.
   */
  @PublicAPI
  String uuid();
  
  /**
   * All tasks *currently* belonging to this case
   */
  @PublicAPI
  ITasks tasks();
  
  /**
   * Returns all the tasks of this case
   * 
   * @return the tasks of a case
   * @deprecated use {@link #tasks()}
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  List<ITask> getTasks();

  /**
   * All active tasks of this case.
   * 
   * @return the active tasks of this case
   * @deprecated use {@code case.tasks().all(q -> q.where().task().state().isActive())}
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  List<ITask> getActiveTasks();
  
  /**
   * Returns the first task of this case.
   * 
   * @return the first task, or <code>null</code> if no first task exists yet.
   */
  @PublicAPI
  ITask getFirstTask();

  /**
   * Returns the user, who created this case item.
   * 
   * @return the creator user
   */
  @PublicAPI
  IUser getCreatorUser();

  /**
   * Returns the creator name.
   *
   * @return the creator name
   */
  @PublicAPI
  public String getCreatorUserName();

  /**
   * Sets the user, who created this case item.<br>
   * <b>Note:</b> Use this API only if you have to take care to create a specific creator user! 
   * @param creator user. If <code>null</code> system user.
   */
  @PublicAPI
  void setCreatorUser(IUser creator);
  
  /**
   * Returns the creator task of this case. The creator task is the element, which creates the case.
   * 
   * @return the creator task or <b>NULL</b> if case is started by core.
   */
  @PublicAPI
  ITask getCreatorTask();

  /**
   * Returns the process start indicating which start request was issued during the creation of this case.
   */
  @PublicAPI
  IProcessStart getProcessStart();
  
  /**
   * Returns the workflow events which represent the log of events which have been taken place on this case.
   */
  @PublicAPI
  List<IWorkflowEvent> getWorkflowEvents();

  /**
   * Returns the time stamp when this case was started.
   */
  @PublicAPI
  Date getStartTimestamp();

  /**
   * Returns the time stamp when this case has ended. Returns null if case has not ended yet.
   */
  @PublicAPI
  Date getEndTimestamp();

  /**
   * Returns the time stamp when this case was last modified.
   * <p>
   * It will be updated when any (not read-only) operations are performed on a case. This includes operations on the
   * case's sub entities, like adding a {@link Note}, posting a task chat message, etc.
   * </p>
   */
  @PublicAPI
  Date getModifiedTimestamp();

  /**
   * Returns the business runtime of this case.<br>
   * <br>
   * The business runtime is calculated based on the creation, end and suspended time stamps of a running case. This
   * calculation is based on the working calendar active in the current implementation of CalendarMgt.<br>
   * In other words this information is only valid for a business calendar. If this method is invoked for a case, its
   * business duration will be calculated based on the business calendar active at its creation time.
   * 
   * @see ch.veltavan.ivy.scripting.objects.BusinessDuration
   */
  @PublicAPI
  BusinessDuration getBusinessRuntime();
  
  /**
   * Returns the working time for this case.<br>
   * 
   * @see ch.veltavan.ivy.scripting.objects.Duration
   */
  @PublicAPI
  Duration getWorkingTime();

  /**
   * Case ownerships.
   * <p>
   * A case can be owned by {@link IUser}s or {@link IRole}s.<br>
   * User ownership can be used to mark a user to follow the execution of a case.<br>
   * Role ownership can be used to mark the responsibility of the case for an entire role. This feature can be used by
   * end user applications if they want to display the waiting cases in a role work list.
   * </p>
   */
  @PublicAPI
  CaseOwners owners();
  
  /**
   * Case {@link Notes} {@link IUser}s can write notes on a case to mark important matters concerning the case.
   * The method returns an data binding object {@link Notes} that can be used to create,
   * update or delete notes of a case.
   * 
   * @return {@link Notes} that can be used to manipulate the notes
   */
  @PublicAPI
  Notes notes();
  
  /**
   * Users can write notes on a case to mark important matters concerning the case.
   * 
   * @deprecated please use {@link #notes()}
   */
  @Override
  default INote createNote(IWorkflowSession session, String msg)
  {
    // Bridges the deprecated API to notes(). The session must not be null, and the author is
    // always the session user. The result must implement INote, or the cast throws
    // ClassCastException.
    return (INote) notes().add()
            .author(session.getSessionUser())
            .content(msg)
            .execute();
  }

  /**
   * Deletes a note for the case.
   * 
   * @deprecated use {@link #notes()} to {@link Notes#remove(Note)} it
   */
  @Override
  default void deleteNote(INote note)
  {
    // A note that does not implement Note fails with ClassCastException before anything is
    // removed.
    notes().remove((Note)note);
  }

  /**
   * Returns an collection with all notes of this {@link ICase}. All entries will be of type "INote"
   * 
   * @deprecated use {@link #notes()} to {@link Notes#all()} them (without conversion)
   * @return a Collection of {@link INote}
   */
  @Override
  default List<INote> getNotes()
  {
    // Every note is cast to INote, so one note that does not implement it makes the whole call
    // throw. The returned list is a new one, and changing it does not change the notes.
    return notes().all().stream().map(INote.class::cast).collect(Collectors.toList());
  }

  /**
   * Returns if notes exists for this case.
   * 
   * @deprecated use {@link #notes()} to {@link Notes#all()} them
   * @return true if at least one note exists
   */
  @Override
  default boolean hasNotes()
  {
    // Loads all notes only to test whether any exist.
    return !notes().all().isEmpty();
  }

  /**
   * Rigid access right ownership of a {@link ICase}. In a strict security scenario only the
   * owner or a user with corresponding security privileges may work on a case of an other user.
   * 
   * @param principal the security member owning the case
   * 
   * @deprecated use {@link #owners()}.{@link CaseOwners#users()}.{@link UserOwners#addUser(IUser)} instead
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  @PublicAPI
  void setOwner(ISecurityMember principal);
  
  /**
   * Access right ownership of a {@link ICase}. In a strict security scenario only the
   * owner or a user with corresponding security privileges may work on a case of an other user. 
   * 
   * @return the owning security member of the case
   *
   * @deprecated For user ownership use {@link #owners()}{@link CaseOwners#users()} instead<br>
   *             For role ownership use {@link #owners()}{@link CaseOwners#roles()} instead
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  ISecurityMember getOwner();
  
  /**
   * Return the name of the owner of this case.
   *
   * @return the name of the owner of a case.
   *
   * @see #getOwner()
   * @deprecated In the advanced use case of user security in case ownership scenarios,
   * as shown in getOwner please use {@link ICase#owners()} to manipulate fields
   * 
   * <br>
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  @PublicAPI
  String getOwnerName();
  
  /**
   * Sets the case data category.
   * 
   * @param categoryPath separated by '/'. Example: "/category1/category2"
   * @see Category
   */
  @PublicAPI
  void setCategoryPath(String categoryPath);

 /**
  * Gets the case data category.
  * 
  * @return the category path of the case. The categories are separated by '/'. 
  * Example path: "/category1/category2"
  * @see Category
  */
  @PublicAPI
  String getCategoryPath();
  
  /**
   * Gets the case category.
   * 
   * @return the CaseCategory object of belonging to the case
   */
  @PublicAPI
  Category getCategory();

  /**
   * Returns the current state of this object.
   * 
   * @return the state
   */
  @PublicAPI
  CaseState getState();
  
  /**
   * Returns the current business state of this object.
   * 
   * @return the business state
   */
  @PublicAPI
  CaseBusinessState getBusinessState();

  /**
   * Returns the case priority.
   * 
   * @return the priority
   */
  @PublicAPI
  WorkflowPriority getPriority();

  /**
   * Set the priority of a case.<br>
   * Ensures that case security ownerships are automatically updated.
   * 
   * @param priority as {@code WorkflowPriority} to set on case
   */
  @PublicAPI
  void setPriority(WorkflowPriority priority);

  /**
   * Returns true if this object is a persistent one.
   * 
   * @return the persistent
   */
  @PublicAPI
  boolean isPersistent();
  
  /**
   * Returns the case name. This name is a set once value, which is clipped from the predefined
   * value set in the process startable by the start step and will not be changed anymore. In case
   * the name should be changed a data object one should be used.
   * 
   * @return the case name
   * @see #names()
   */
  @PublicAPI
  String getName();
  
  /**
   * Sets the case name.<br>
   * In contrast to {@link #getName()} the value of this field can be changed at any time.
   * @param name of the case
   */
  @PublicAPI
  void setName(String name);
  
  /**
   * Returns the translatable case names. This name is a set once value, which is clipped from 
   * the predefined value set in the process startable by the start step and will not be changed anymore. 
   * In case the name should be changed a data object one should be used.
   * 
   * @return the case names
   */
  @PublicAPI
  ILocalizedStrings names();

  /**
   * Returns the description. If no description
   * exists an empty string will be returned.
   * 
   * @return the case description
   */
  @PublicAPI
  String getDescription();

  /**
   * Sets the case description.<br>
   * In contrast to {@link #getDescription()} the value of this field can be changed at any time.
   * @param description
   */
  @PublicAPI
  void setDescription(String description);
  
  /**
   * Returns the translatable description. If no description
   * exists an empty string will be returned.
   * 
   * @return the case description
   */
  @PublicAPI
  ILocalizedStrings descriptions();

  /**
   * Provides access to the custom fields of the element.
   * @return custom fields of this case
   */
  @PublicAPI
  ICustomFields customFields();

  /**
   * Intentionally destroy this case and all its associated tasks. This may also happen automatically by ivy (example:
   * in case of task escalation).
   */
  @PublicAPI
  void destroy();
  
  /**
   * Gets the default business calendar of this case.
   *
   * @return business calendar
   */
  @PublicAPI
  IDefaultBusinessCalendar getBusinessCalendar();
  
  /**
   * Set the business calendar of this case.
   *
   * @param businessCalendar to be set
   */
  @PublicAPI
  void setBusinessCalendar(IBusinessCalendar businessCalendar);
  
  /**
   * Functions to access the document attachement of a case
   *
   * @return IDocumentService
   */
  @PublicAPI
  IDocumentService documents();
  
  /**
   * If this case isn't attached to a business case yet, this method creates a new
   * business case and attaches this case to it. If this case is already attached to a business case it simply returns
   * the corresponding business case.<br>
   * 
   * @return corresponding {@link IBusinessCase}
   * @deprecated use {@link ICase#getBusinessCase()} this method ensures by default that this case is attached to a business case.
   */
  @Deprecated(since = "9.2", forRemoval = false)
  default IBusinessCase ensureBusinessCase()
  {
    // Only delegates to getBusinessCase(). Nothing is created or attached in this method itself.
    return getBusinessCase();
  }  

  /**
   * Retrieves the case of the currently executed task/case. Get this information from the underlying task if
   * available. If no task is available, null will be returned.
   */
  @PublicAPI
  public static ICase current()
  {
    // The case is resolved only through the current task. There is no other lookup.
    ITask task = ITask.current();
    if (task == null)
    {
      // Outside a task context the result is null, not an exception.
      return null;
    }
    return task.getCase();
  }

  /**
   * Link to the detail view of this case.
   */
  @PublicAPI
  WebLink getDetailLink();
}
