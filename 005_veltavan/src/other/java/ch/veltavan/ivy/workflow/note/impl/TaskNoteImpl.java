/*
 * Gives a client-side view of one stored task note: each accessor reads the TaskNoteData behind
 * the persistent handle, and author data is resolved through the workflow manager's security
 * manager. Instances are built only through the provider returned by factory. The deprecated
 * getters delegate to the newer accessors.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.workflow.INote;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskNoteData;
import ch.veltavan.ivy.workflow.note.Note;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class TaskNoteImpl extends PersistentClientObjectWithLongKey<TaskNoteData> implements INote, Note {

  private final WorkflowManager workflowManager;

  public static IPersistentClientObjectProvider<TaskNoteData, TaskNoteImpl> factory(WorkflowManager workflowManager) {
    // Wraps each handle in a new TaskNoteImpl bound to the given manager; TaskNoteBuilderImpl and
    // TaskNotes use it to turn stored data into notes.
    return handle -> new TaskNoteImpl(workflowManager, handle);
  }

  private TaskNoteImpl(WorkflowManager workflowManager, IPersistentObjectHandle<TaskNoteData> handle) {
    // Passes the manager's general persistency service, not the task note service that the builder
    // writes with.
    super(workflowManager.getPersistencyService(), TaskNoteData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public long id() {
    return getData().getTaskNoteId();
  }

  @Override
  public Date createdAt() {
    return getData().getCreatedAt();
  }

  @Override
  public String content() {
    return getData().getContent();
  }

  @Override
  public IUser author() {
    String id = getData().getAuthorId();
    // A null or empty author id yields null without asking the security manager; otherwise the
    // result is whatever findUser returns for that id.
    if (StringUtils.isEmpty(id)) {
      return null;
    }
    return workflowManager.getSecurityManager().findUser(id);
  }

  @Override
  public String authorName() {
    // Unlike author, an id with no matching internal security member gives an empty string rather
    // than null.
    return workflowManager
            .getSecurityManager()
            .securityMembers()
            .findInternalById(getData().getAuthorId())
            .map(IInternalSecurityMember::getName)
            .orElse("");
  }

  /**
   * The deprecated getters getWritter, getWritterName, getCreationTimestamp and getMessage
   * delegate to author, authorName, createdAt and content, so both interfaces behave alike.
   */
  @Override
  @SuppressWarnings("deprecation")
  public IUser getWritter() {
    return author();
  }

  @Override
  @SuppressWarnings("deprecation")
  public String getWritterName() {
    return authorName();
  }

  @Override
  @SuppressWarnings("deprecation")
  public Date getCreationTimestamp() {
    return createdAt();
  }

  @Override
  @SuppressWarnings("deprecation")
  public String getMessage() {
    return content();
  }

}
