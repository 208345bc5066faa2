/*
 * Exposes the notes of one task: listing them, adding through a builder and deleting one. Each
 * public method runs its body through Secure, guarded by the PermissionCheck expression on it. The
 * security context for those checks comes from getSecurityContext, which resolves the application
 * that owns the task. Reads and deletes run in a transaction obtained from the task itself.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskNoteData;
import ch.veltavan.ivy.workflow.note.Note;
import ch.veltavan.ivy.workflow.note.NoteBuilder;
import ch.veltavan.ivy.workflow.note.Notes;

import java.util.List;

public class TaskNotes implements Notes, IAuthorisable {

  private final WorkflowManager manager;
  private final Task task;

  public TaskNotes(WorkflowManager manager, Task task) {
    this.manager = manager;
    this.task = task;
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteCreate PERMISSION OR OWNS NoteCreate@SYSTEM PERMISSION")
  public NoteBuilder add() {
    // Only handing out the builder is checked here; the builder's later execute call runs outside
    // this check.
    return new Secure(this) {}
    .exec(() -> {
      return new TaskNoteBuilderImpl(manager, task);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteReadAll PERMISSION OR OWNS NoteReadAll@SYSTEM PERMISSION")
  public List<Note> all() {
    return new Secure(this) {}
    .exec(() -> {
      // The list is read inside a transaction from the task, after the permission check has
      // passed.
      return task.tx().executeAndGet(this::all);
    });
  }

  private List<Note> all(IPersistentTransaction tx) {
    // Reads the handles of every note stored for this task id and wraps them with the TaskNoteImpl
    // factory into a list of Note.
    var handles = manager.getTaskNotePersistencyService().readAll(tx, task.getId());
    return new PersistentClientObjectList<TaskNoteData, Note>(TaskNoteImpl.factory(task.getWorkflowManager()), handles);
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteDelete PERMISSION OR OWNS NoteDelete@SYSTEM PERMISSION")
  public void remove(Note note) {
    // A null note is rejected before any permission check or transaction starts.
    API.checkParameterNotNull(note, "note");
    new Secure(this) {}
    .exec(() -> {
      // The note must be a TaskNoteImpl, since it is cast here.
      task.tx().execute(tx -> remove(tx, (TaskNoteImpl) note));
    });
  }

  private void remove(IPersistentTransaction tx, TaskNoteImpl note) {
    var ps = manager.getTaskNotePersistencyService();
    // Deletes using the data loaded within this transaction.
    ps.delete(tx, note.getData(tx));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Reads the task's application id in the given transaction and returns that application's
    // security context, so permissions are checked in the application owning the task.
    var ctx = manager.getWorkflowContext(tx, task.getData(tx).getApplicationId());
    return ctx.getSecurityContext(tx);
  }

}
