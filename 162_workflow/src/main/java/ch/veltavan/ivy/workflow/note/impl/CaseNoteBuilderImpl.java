/*
 * Collects a note's content and optional author, then on execute stores a new case note in a
 * single transaction and wraps the stored row as a CaseNoteImpl. Builders are made by
 * CaseNotes.add within this package, so each one is bound to one case.
 */
package ch.veltavan.ivy.workflow.note.impl;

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
  /**
   * Null until author is called; if still null at execute, the session user is written into this
   * field, so executing the same builder again keeps that user.
   */
  private IUser author;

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
    // The whole add step, including the key, the case and the note insert, runs inside this one
    // transaction.
    return manager.getCaseNotePersistencyService().tx().executeAndGet(this::add);
  }

  private CaseNoteImpl add(IPersistentTransaction tx) {
    if (author == null) {
      author = IWorkflowSession.current().getSessionUser();
    }

    var ps = manager.getCaseNotePersistencyService();
    // Runs in the same transaction as the insert, so the case is persisted before the note row
    // that carries its id is created.
    caze.makePersistent(tx);
    // The key comes from the note service in this transaction, and the creation time is taken now
    // rather than supplied by the caller.
    var data = new CaseNoteData(ps.getNextKey(tx), caze.getId(), content, author.getSecurityMemberId(), new Date());
    return CaseNoteImpl.factory(manager).getClientObject(ps.create(tx, data));
  }
}
