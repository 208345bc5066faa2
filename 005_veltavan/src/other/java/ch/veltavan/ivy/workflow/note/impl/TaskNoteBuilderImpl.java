/*
 * Collects the content and author of a new note on a task. On execute it stores the note in one
 * transaction of the task note persistency service and returns it wrapped as a TaskNoteImpl. When
 * no author was set, the session user becomes the author.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskNoteData;
import ch.veltavan.ivy.workflow.note.NoteBuilder;

import java.util.Date;

public class TaskNoteBuilderImpl implements NoteBuilder {

  private final WorkflowManager manager;
  private final Task task;
  private String content;
  private IUser author;

  /**
   * Package-private; TaskNotes.add creates instances after its permission check.
   */
  TaskNoteBuilderImpl(WorkflowManager manager, Task task) {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public NoteBuilder content(String content) {
    this.content = content;
    return this;
  }

  @Override
  public NoteBuilder author(IUser user) {
    this.author = user;
    return this;
  }

  @Override
  public TaskNoteImpl execute() {
    return manager.getTaskNotePersistencyService().tx().executeAndGet(this::add);
  }

  private TaskNoteImpl add(IPersistentTransaction tx) {
    if (author == null) {
      // The fallback runs inside the transaction and writes the field, so the builder keeps the
      // session user as author afterwards.
      author = IWorkflowSession.current().getSessionUser();
    }
    IClassPersistencyService<TaskNoteData> ps = manager.getTaskNotePersistencyService();
    // Makes the task persistent in the same transaction first, so the stored note's task id refers
    // to a stored task.
    task.makePersistent(tx);
    // The note id comes from the service's next key, and the timestamp is the moment of creation.
    TaskNoteData data = new TaskNoteData(ps.getNextKey(tx), task.getId(), content, author.getSecurityMemberId(), new Date());
    return (TaskNoteImpl) TaskNoteImpl.factory(manager).getClientObject(ps.create(tx, data));
  }

}
