/*
 * Collects the content and author of a new note on a case. On execute it stores the note in one
 * transaction of the case note persistency service and returns it wrapped as a CaseNoteImpl. When
 * no author was set, the session user becomes the author.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.CaseNoteData;
import ch.veltavan.ivy.workflow.note.NoteBuilder;

import java.util.Date;

public class CaseNoteBuilderImpl implements NoteBuilder {

  private final WorkflowManager manager;
  private final Case caze;
  private String content;
  private IUser author;

  /**
   * Package-private; CaseNotes.add creates instances after its permission check.
   */
  CaseNoteBuilderImpl(WorkflowManager manager, Case caze) {
    this.manager = manager;
    this.caze = caze;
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
  public CaseNoteImpl execute() {
    return manager.getCaseNotePersistencyService().tx().executeAndGet(this::add);
  }

  private CaseNoteImpl add(IPersistentTransaction tx) {
    if (author == null) {
      // The fallback runs inside the transaction and writes the field, so the builder keeps the
      // session user as author afterwards.
      author = IWorkflowSession.current().getSessionUser();
    }
    IClassPersistencyService<CaseNoteData> ps = manager.getCaseNotePersistencyService();
    // Makes the case persistent in the same transaction first, so the stored note's case id refers
    // to a stored case.
    caze.makePersistent(tx);
    // The note id comes from the service's next key, and the timestamp is the moment of creation.
    CaseNoteData data = new CaseNoteData(ps.getNextKey(tx), caze.getId(), content, author.getSecurityMemberId(), new Date());
    return (CaseNoteImpl) CaseNoteImpl.factory(manager).getClientObject(ps.create(tx, data));
  }

}
