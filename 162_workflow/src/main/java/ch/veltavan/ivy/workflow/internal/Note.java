/*
 * Read-only view of one persisted workflow note. Each getter reads the current NoteData through
 * the persistent-object base class. The writer is looked up through the workflow manager's
 * security manager, using the stored security member id. Notes are built only through the provider
 * that factory returns, because the constructor is private.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.INote;
import ch.veltavan.ivy.workflow.internal.data.NoteData;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class Note extends PersistentClientObjectWithLongKey<NoteData> implements INote
{
  private final WorkflowManager workflowManager;

  /**
   * Returns a provider that wraps each persistence handle in a Note bound to the given manager.
   */
  public static IPersistentClientObjectProvider<NoteData, Note> factory(WorkflowManager workflowManager)
  {
    return (handle) -> new Note(workflowManager, handle);
  }

  private Note(WorkflowManager workflowManager, IPersistentObjectHandle<NoteData> handle)
  {
    super(workflowManager.getPersistencyService(), NoteData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public Date getCreationTimestamp()
  {
    return getData().getTimestamp();
  }

  @Override
  public String getMessage()
  {
    return getData().getNote();
  }

  @Override
  public IUser getWritter()
  {
    String id = getData().getSecurityMemberId();
    // An empty or missing member id means no writer is recorded, so null is returned without
    // querying the security manager. getWritterName still returns the separately stored user name.
    if (StringUtils.isEmpty(id))
    {
      return null;
    }
    return workflowManager.getSecurityManager().findUser(id);
  }

  @Override
  public String getWritterName()
  {
    return getData().getUserName();
  }
}
