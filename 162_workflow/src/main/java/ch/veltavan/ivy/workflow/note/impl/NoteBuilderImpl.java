/*
 * Collects a note's content and optional author through chained setters, then stores the note and
 * links it to an owning record identified by fk. execute runs add through executeAndGet on the
 * note persistency service's transaction, so the caller's persister step, key allocation, creation
 * and association all happen in that one transaction.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.NoteData;
import ch.veltavan.ivy.workflow.note.NoteBuilder;

import java.util.Date;
import java.util.function.Consumer;

public class NoteBuilderImpl implements NoteBuilder
{
  private final WorkflowManager manager;
  private final long fk;
  private final Consumer<IPersistentTransaction> persister;
  private final Association association;
  private String content;
  private IUser author;

  NoteBuilderImpl(WorkflowManager manager, long fk, Consumer<IPersistentTransaction> persister, Association association)
  {
    this.manager = manager;
    this.fk = fk;
    this.persister = persister;
    this.association = association;
  }

  @Override
  public NoteBuilder content(String content)
  {
    this.content = content;
    return this;
  }

  @Override
  public NoteBuilder author(IUser author)
  {
    this.author = author;
    return this;
  }

  @Override
  public NoteImpl execute()
  {
    return manager.getNotePersistencyService()
            .transaction()
            .executeAndGet(this::add);
  }

  /**
   * Runs inside the transaction opened by execute and returns the client object wrapping the newly
   * created row.
   */
  private NoteImpl add(IPersistentTransaction tx)
  {
    // With no explicit author the current session user is used, and the field keeps that user, so
    // a later execute on the same builder reuses it.
    if (author == null)
    {
      author = IWorkflowSession.current().getSessionUser();
    }
    IClassPersistencyService<NoteData> ps = manager.getNotePersistencyService();
    // The caller-supplied step runs in this same transaction before the note row is created and
    // linked.
    persister.accept(tx);
    var data = new NoteData(ps.getNextKey(tx), author.getSecurityMemberId(), author.getName(), new Date(), content);
    var note = NoteImpl.factory(manager).getClientObject(ps.create(tx, data));
    // Links the new note id to fk under the association passed in at construction.
    ps.addRelated(tx, association, note.getId(), fk);
    return note;
  }

}
