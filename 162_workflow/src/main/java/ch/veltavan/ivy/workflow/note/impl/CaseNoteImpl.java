/*
 * Presents one stored case note row through both the Note and INote views; each getter reads the
 * backing CaseNoteData, and the INote methods just delegate to their Note counterparts. The author
 * is kept only as a security member id and is resolved through the security manager on every call,
 * so no user object is held here. Instances are only made through the factory, from a persistence
 * handle.
 */
package ch.veltavan.ivy.workflow.note.impl;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.workflow.INote;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.CaseNoteData;
import ch.veltavan.ivy.workflow.note.Note;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class CaseNoteImpl extends PersistentClientObjectWithLongKey<CaseNoteData>
        implements INote, Note {

  private final WorkflowManager workflowManager;

  /**
   * Returns a provider that wraps a persistence handle in a new instance; the builder and the note
   * list use it to turn stored rows into client objects.
   */
  public static IPersistentClientObjectProvider<CaseNoteData, CaseNoteImpl> factory(
          WorkflowManager workflowManager) {
    return p -> new CaseNoteImpl(workflowManager, p);
  }

  private CaseNoteImpl(WorkflowManager workflowManager, IPersistentObjectHandle<CaseNoteData> handle) {
    super(workflowManager.getPersistencyService(), CaseNoteData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public long id() {
    return getData().getCaseNoteId();
  }

  @Override
  public Date createdAt() {
    return getData().getCreatedAt();
  }

  @Override
  public String content() {
    return getData().getContent();
  }

  @Override
  public IUser author() {
    var id = getData().getAuthorId();
    // A null or empty author id yields null without asking the security manager.
    if (StringUtils.isEmpty(id)) {
      return null;
    }

    return workflowManager.getSecurityManager().findUser(id);
  }

  @Override
  public String authorName() {
    // Looks the stored id up among the security members and takes its name, yielding an empty
    // string when no member matches.
    return workflowManager.getSecurityManager().securityMembers()
            .findInternalById(getData().getAuthorId())
            .map(IInternalSecurityMember::getName)
            .orElse("");
  }

  @Override
  public IUser getWritter() {
    // Same result as author(), including null for a missing id.
    return author();
  }

  @Override
  public String getWritterName() {
    return authorName();
  }

  @Override
  public Date getCreationTimestamp() {
    return createdAt();
  }

  @Override
  public String getMessage() {
    return content();
  }

}
