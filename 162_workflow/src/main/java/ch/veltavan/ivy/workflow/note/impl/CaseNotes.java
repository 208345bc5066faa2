/*
 * Exposes the notes of one case: listing them, adding through a builder and deleting one. Each
 * public method runs its body through Secure, guarded by the PermissionCheck expression on it. The
 * security context for those checks comes from getSecurityContext, which resolves the application
 * that owns the case. Reads and deletes run in a transaction obtained from the case itself.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.api.API;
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

public class CaseNotes implements Notes, IAuthorisable {

  private final WorkflowManager manager;
  private final Case caze;

  public CaseNotes(WorkflowManager manager, Case caze) {
    this.manager = manager;
    this.caze = caze;
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteCreate PERMISSION OR OWNS NoteCreate@SYSTEM PERMISSION")
  public NoteBuilder add() {
    // Only handing out the builder is checked here; the builder's later execute call runs outside
    // this check.
    return new Secure(this) {}
      .exec(() -> {
        return new CaseNoteBuilderImpl(manager, caze);
      });
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteReadAll PERMISSION OR OWNS NoteReadAll@SYSTEM PERMISSION")
  public List<Note> all() {
    return new Secure(this) {}
      .exec(() -> {
        // The list is read inside a transaction from the case, after the permission check has
        // passed.
        return caze.tx().executeAndGet(this::all);
      });
  }

  /**
   * Reads the handles of every note stored for this case id and wraps them with the CaseNoteImpl
   * factory into a list of Note.
   */
  private PersistentClientObjectList<CaseNoteData, Note> all(IPersistentTransaction tx) {
    var handles = manager.getCaseNotePersistencyService().readAll(tx, caze.getId());
    return new PersistentClientObjectList<>(CaseNoteImpl.factory(manager), handles);
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteDelete PERMISSION OR OWNS NoteDelete@SYSTEM PERMISSION")
  public void remove(Note note) {
    // A null note is rejected before any permission check or transaction starts.
    API.checkParameterNotNull(note, "note");
    new Secure(this) {}
      .exec(() -> {
        // The note must be a CaseNoteImpl, since it is cast here.
        caze.tx().execute(tx -> remove(tx, (CaseNoteImpl) note));
      });
  }

  private void remove(IPersistentTransaction tx, CaseNoteImpl note) {
    var ps = manager.getCaseNotePersistencyService();
    // Deletes using the data loaded within this transaction.
    ps.delete(tx, note.getData(tx));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Reads the case's application id in the given transaction and returns that application's
    // security context, so permissions are checked in the application owning the case.
    var ctx = manager.getWorkflowContext(tx, caze.getData(tx).getApplicationId());
    return ctx.getSecurityContext(tx);
  }

}
