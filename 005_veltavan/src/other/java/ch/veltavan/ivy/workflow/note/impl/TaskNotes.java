/*
 * Gives permission-checked access to the notes of one task: add hands out a builder, all lists the
 * stored notes, and remove deletes one. Each public operation runs inside a Secure wrapper, and
 * its PermissionCheck asks for the matching Note permission on the session or at system level.
 * getSecurityContext supplies the security context of the task's application for these checks.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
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

  @PermissionCheck("SESSION OWNS NoteCreate PERMISSION OR OWNS NoteCreate@SYSTEM PERMISSION")
  @Override
  public NoteBuilder add() {
    // Only creating the builder is checked here; the note is written later, when the builder's
    // execute runs.
    return new Secure(this) {}.exec(() -> new TaskNoteBuilderImpl(manager, task));
  }

  @PermissionCheck("SESSION OWNS NoteReadAll PERMISSION OR OWNS NoteReadAll@SYSTEM PERMISSION")
  @Override
  public List<Note> all() {
    // The read runs in the task's transaction, and the private overload performs it.
    return new Secure(this) {}.exec(() -> task.tx().executeAndGet(this::all));
  }

  private List<Note> all(IPersistentTransaction tx) {
    // Loads the handles of all notes stored for this task id. The provider is built from the
    // task's own workflow manager, not from the manager field.
    var handles = manager.getTaskNotePersistencyService().readAll(tx, task.getId());
    return new PersistentClientObjectList<>(TaskNoteImpl.factory(task.getWorkflowManager()), handles);
  }

  @PermissionCheck("SESSION OWNS NoteDelete PERMISSION OR OWNS NoteDelete@SYSTEM PERMISSION")
  @Override
  public void remove(Note note) {
    // Null is rejected before the permission check. The cast needs a TaskNoteImpl, so any other
    // Note implementation fails with a ClassCastException.
    API.checkParameterNotNull(note, "note");
    new Secure(this) {}.exec(() -> task.tx().execute(tx -> remove(tx, (TaskNoteImpl)note)));
  }

  private void remove(IPersistentTransaction tx, TaskNoteImpl note) {
    IClassPersistencyService<TaskNoteData> ps = manager.getTaskNotePersistencyService();
    // Deletes the note's data as read within this transaction.
    ps.delete(tx, note.getData(tx));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Reads the task data in tx to find its application, then returns that application's security
    // context.
    var ctx = manager.getWorkflowContext(task.getData(tx).getApplicationId());
    return ctx.getSecurityContext(tx);
  }

}
