/*
 * Read-only view of one stored note, answering both the INote and Note interfaces from the same
 * NoteData. Instances are made only through factory, which wraps a persistence handle together
 * with the workflow manager. Each getter reads getData() when called. The INote-style getters
 * delegate to the shorter methods, so both interfaces return identical values. author turns the
 * stored security member id into a user through the workflow manager's security manager.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.INote;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.NoteData;
import ch.veltavan.ivy.workflow.note.Note;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class NoteImpl extends PersistentClientObjectWithLongKey<NoteData> implements INote, Note
{
  private final WorkflowManager workflowManager;

  /**
   * Returns a provider that the persistence layer calls with a handle. NoteBuilderImpl uses it to
   * wrap a freshly created row.
   */
  public static IPersistentClientObjectProvider<NoteData, NoteImpl> factory(WorkflowManager workflowManager)
  {
    return (handle -> new NoteImpl(workflowManager, handle));
  }

  private NoteImpl(WorkflowManager workflowManager, IPersistentObjectHandle<NoteData> handle)
  {
    super(workflowManager.getPersistencyService(), NoteData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public long id()
  {
    return getData().getNoteId();
  }

  @Override
  public Date createdAt()
  {
    return getData().getTimestamp();
  }

  @Override
  public String content()
  {
    return getData().getNote();
  }

  @Override
  public IUser author()
  {
    String id = getData().getSecurityMemberId();
    // A null or empty stored id yields null without a lookup, while authorName still returns the
    // stored name text.
    if (StringUtils.isEmpty(id))
    {
      return null;
    }
    return workflowManager.getSecurityManager().findUser(id);
  }

  @Override
  public String authorName()
  {
    return getData().getUserName();
  }

  @Override
  public IUser getWritter()
  {
    return author();
  }

  @Override
  public String getWritterName()
  {
    return authorName();
  }

  @Override
  public Date getCreationTimestamp()
  {
    return createdAt();
  }

  @Override
  public String getMessage()
  {
    return content();
  }

}
