/*
 * Collects a note's content and optional author, then on execute stores a new task note in a
 * single transaction and wraps the stored row as a TaskNoteImpl. Builders are made by
 * TaskNotes.add within this package, so each one is bound to one task.
 */
package ch.veltavan.ivy.workflow.note.impl;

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
  /**
   * Null until author is called; if still null at execute, the session user is written into this
   * field, so executing the same builder again keeps that user.
   */
  private IUser author;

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
  public NoteBuilder author(IUser author) {
    this.author = author;
    return this;
  }

  @Override
  public TaskNoteImpl execute() {
    // The whole add step, including the key, the task and the note insert, runs inside this one
    // transaction.
    return manager.getTaskNotePersistencyService().tx().executeAndGet(this::add);
  }

  private TaskNoteImpl add(IPersistentTransaction tx) {
    if (author == null) {
      author = IWorkflowSession.current().getSessionUser();
    }

    var ps = manager.getTaskNotePersistencyService();
    // Runs in the same transaction as the insert, so the task is persisted before the note row
    // that carries its id is created.
    task.makePersistent(tx);
    // The key comes from the note service in this transaction, and the creation time is taken now
    // rather than supplied by the caller.
    var data = new TaskNoteData(ps.getNextKey(tx), task.getId(), content, author.getSecurityMemberId(), new Date());
    return TaskNoteImpl.factory(manager).getClientObject(ps.create(tx, data));
  }
}
