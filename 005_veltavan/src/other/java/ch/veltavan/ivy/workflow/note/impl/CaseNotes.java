/*
 * Gives permission-checked access to the notes of one case: add hands out a builder, all lists the
 * stored notes, and remove deletes one. Each public operation runs inside a Secure wrapper, and
 * its PermissionCheck asks for the matching Note permission on the session or at system level.
 * getSecurityContext supplies the security context of the case's application for these checks.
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
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.CaseNoteData;
import ch.veltavan.ivy.workflow.note.Note;
import ch.veltavan.ivy.workflow.note.NoteBuilder;
import ch.veltavan.ivy.workflow.note.Notes;

import java.util.List;

public class CaseNotes implements Notes, IAuthorisable  {

  private final WorkflowManager manager;
  private final Case caze;

  public CaseNotes(WorkflowManager manager, Case caze) {
    this.manager = manager;
    this.caze = caze;
  }

  @PermissionCheck("SESSION OWNS NoteCreate PERMISSION OR OWNS NoteCreate@SYSTEM PERMISSION")
  @Override
  public NoteBuilder add() {
    // Only creating the builder is checked here; the note is written later, when the builder's
    // execute runs.
    return new Secure(this) {}.exec(() -> new CaseNoteBuilderImpl(manager, caze));
  }

  @PermissionCheck("SESSION OWNS NoteReadAll PERMISSION OR OWNS NoteReadAll@SYSTEM PERMISSION")
  @Override
  public List<Note> all() {
    // The read runs in the case's transaction, and the private overload performs it.
    return new Secure(this) {}.exec(() -> caze.tx().executeAndGet(this::all));
  }

  private PersistentClientObjectList<CaseNoteData, Note> all(IPersistentTransaction tx) {
    // Loads the handles of all notes stored for this case id and wraps them with the CaseNoteImpl
    // provider.
    var handles = manager.getCaseNotePersistencyService().readAll(tx, caze.getId());
    return new PersistentClientObjectList<>(CaseNoteImpl.factory(manager), handles);
  }

  @PermissionCheck("SESSION OWNS NoteDelete PERMISSION OR OWNS NoteDelete@SYSTEM PERMISSION")
  @Override
  public void remove(Note note) {
    // Null is rejected before the permission check. The cast needs a CaseNoteImpl, so any other
    // Note implementation fails with a ClassCastException.
    API.checkParameterNotNull(note, "note");
    new Secure(this) {}.exec(() -> caze.tx().execute(tx -> remove(tx, (CaseNoteImpl)note)));
  }

  private void remove(IPersistentTransaction tx, CaseNoteImpl note) {
    IClassPersistencyService<CaseNoteData> ps = manager.getCaseNotePersistencyService();
    // Deletes the note's data as read within this transaction.
    ps.delete(tx, note.getData(tx));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Reads the case data in tx to find its application, then returns that application's security
    // context.
    var ctx = manager.getWorkflowContext(caze.getData(tx).getApplicationId());
    return ctx.getSecurityContext(tx);
  }

}
