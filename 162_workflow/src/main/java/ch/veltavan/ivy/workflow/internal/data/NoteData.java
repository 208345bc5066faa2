/*
 * Holds one note as a cached persistent object keyed by the note id, with the author's security
 * member id, user name, timestamp and text. Setters never mutate: each clones the object, sets one
 * field on the copy and returns it. Static associations link notes to tasks and to cases through
 * join tables, each with a reverse form over the same table with the key columns swapped.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

import java.util.Date;
import java.util.Objects;

/**
 * Persistent data of a note.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class NoteData extends PersistentObject
{
  /**
   * Checks whether a note references the given security member
   */
  private static class SecurityMemberIdReferenceChecker implements IReferenceChecker<NoteData>
  {
    @Override
    public boolean isReferencedObject(NoteData object, Object keyOfForeignEntity)
    {
      // Matches when the foreign key equals the stored security member id, compared through the
      // key's own equals.
      return keyOfForeignEntity.equals(object.securityMemberId);
    }
  }

  @OnAddOrRemoveRelatedInvalidateAssociationCache("TaskData")
  public static final Association TASKNOTE = new Association("IWA_TaskNote", "NoteId", "TaskId", KeyType.LONG);
  public static final Association TASKNOTE_REVERSE = new Association("IWA_TaskNote", "TaskId", "NoteId", KeyType.LONG);
  
  @OnAddOrRemoveRelatedInvalidateAssociationCache("CaseData")
  public static final Association CASENOTE = new Association("IWA_CaseNote", "NoteId", "CaseId", KeyType.LONG);
  public static final Association CASENOTE_REVERSE = new Association("IWA_CaseNote", "CaseId", "NoteId", KeyType.LONG);

  @OnDeleteForeignInvalidateThisCache(value="UserData", isCascading=false, referenceChecker=SecurityMemberIdReferenceChecker.class)
  private String securityMemberId;
  private String userName;
  private Date timestamp;
  private String note;

  public NoteData(Long noteId, String securityMemberId, String userName, Date timestamp, String note)
  {
    super(noteId);
    this.securityMemberId = securityMemberId;
    this.userName = userName;
    this.timestamp = timestamp;
    this.note = note;
  }
  
  public String getSecurityMemberId()
  {
    return securityMemberId;
  }
  
  public NoteData setSecurityMemberId(String securityMemberId)
  {
    try
    {
      // Changes a clone, not the receiver: callers must use the returned object, and this instance
      // keeps the old security member id. Every setter below follows this pattern.
      NoteData data = (NoteData)clone();
      data.securityMemberId = securityMemberId;
      return data;
    }
    catch (Throwable ex)
    {
      // Any failure from clone(), checked or not, is rethrown unchanged via sneakyThrow, so the
      // setter needs no throws clause.
      throw sneakyThrow(ex);
    }
  }
  
  public String getUserName()
  {
    return userName;
  }

  public NoteData setUserName(String userName)
  {
    try
    {
      NoteData data = (NoteData)clone();
      data.userName = userName;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }
  
  public Date getTimestamp()
  {
    return timestamp;
  }
  
  public NoteData setTimestamp(Date timestamp)
  {
    try
    {
      NoteData data = (NoteData)clone();
      data.timestamp = timestamp;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }
  
  public String getNote()
  {
    return note;
  }
  
  public NoteData setNote(String note)
  {
    try
    {
      NoteData data = (NoteData)clone();
      data.note = note;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }
  
  public long getNoteId()
  {
    // Casts and unboxes getKey(); a key that is null or not a Long makes this throw.
    return (Long)getKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof NoteData)
    {
      NoteData other = (NoteData)obj;
      // Both the inherited equals and all four fields must match; Objects.equals treats two nulls
      // as equal and a single null as different.
      if(super.equals(other)
         && Objects.equals(securityMemberId, other.securityMemberId)
         && Objects.equals(userName, other.userName)
         && Objects.equals(timestamp, other.timestamp)
         && Objects.equals(note, other.note))
      {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // Hashes the same parts that equals compares, so equal notes get equal hashes.
    return Objects.hash(super.hashCode(), securityMemberId, userName, timestamp, note);
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast to T is erased at run time, so the original throwable is thrown as is.
    // The RuntimeException return type only lets callers write throw sneakyThrow(ex), so the
    // compiler sees the branch end.
    throw (T)thrown;
  }
}
