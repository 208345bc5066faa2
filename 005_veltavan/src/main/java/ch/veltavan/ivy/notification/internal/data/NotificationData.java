/*
 * Persistent record of one notification, keyed by a String id, holding its kind, payload, owning
 * security system id, optional project id, template, creation date and ushered flag. No setter
 * assigns a field on this instance: each one sets the field on the object clone() returns and
 * hands that object back, so callers must keep the returned value and can chain calls. Two nested
 * checkers let the cache annotations on securitySystemId and projectId decide whether a deleted
 * foreign row is the one this record points to. equals and hashCode cover the key plus every
 * field, so a clone whose field actually differs compares unequal to its source.
 */
package ch.veltavan.ivy.notification.internal.data;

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

@SuppressWarnings("serial")
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class NotificationData extends PersistentObject
{
  /**
   * Matches only when the deleted key equals the boxed long id; because equals is called on the
   * foreign key, a Long 7 matches securitySystemId 7 but an Integer 7 does not.
   */
  private static class SecuritySystemIdReferenceChecker implements IReferenceChecker<NotificationData>
  {
    @Override
    public boolean isReferencedObject(NotificationData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.securitySystemId);
    }
  }

  /**
   * A record whose projectId is null is never matched, since equals(null) returns false; a null
   * foreign key would throw NullPointerException instead.
   */
  private static class ProjectIdReferenceChecker implements IReferenceChecker<NotificationData>
  {
    @Override
    public boolean isReferencedObject(NotificationData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.projectId);
    }
  }

  /**
   * The forward and reverse associations share the IWA_NotificationReceiver table and the STRING
   * key type; the reverse one starts from SecurityMemberId and leads to NotificationId.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache(value = "SecurityMemberData")
  public static final Association NOTIFICATIONRECEIVER = new Association("IWA_NotificationReceiver", "NotificationId",
                                                                         "ReceiverId", KeyType.STRING);
  public static final Association NOTIFICATIONRECEIVER_REVERSE = new Association("IWA_NotificationReceiver",
                                                                                "SecurityMemberId", "NotificationId",
                                                                                KeyType.STRING, "ReceiverId");

  private String kind;
  private String payload;
  /**
   * A primitive long can't be null, and it is boxed to Long before the reference checker compares
   * it.
   */
  @OnDeleteForeignInvalidateThisCache(value = "SecuritySystemData", referenceChecker = SecuritySystemIdReferenceChecker.class)
  private long securitySystemId;
  /**
   * The only id field here that may be null.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ProjectData", isCascading = false, referenceChecker = ProjectIdReferenceChecker.class)
  private Long projectId;
  private String template;
  private Date createdAt;
  private boolean isUshered;

  public NotificationData(String notificationId, String kind, String payload, long securitySystemId, Long projectId,
          String template, Date createdAt, boolean isUshered)
  {
    // The notification id becomes the persistence key, and getNotificationId casts it back to
    // String.
    super(notificationId);
    this.kind = kind;
    this.payload = payload;
    this.securitySystemId = securitySystemId;
    this.projectId = projectId;
    this.template = template;
    this.createdAt = createdAt;
    this.isUshered = isUshered;
  }

  public String getKind()
  {
    return this.kind;
  }

  /**
   * Every setter below follows this pattern: the change lands on the clone, so calling
   * n.setKind("x") and ignoring the result leaves n's own kind field unassigned.
   */
  public NotificationData setKind(String kind)
  {
    NotificationData tmp = (NotificationData)this.clone();
    tmp.kind = kind;
    return tmp;
  }

  public String getPayload()
  {
    return this.payload;
  }

  public NotificationData setPayload(String payload)
  {
    NotificationData tmp = (NotificationData)this.clone();
    tmp.payload = payload;
    return tmp;
  }

  public long getSecuritySystemId()
  {
    return this.securitySystemId;
  }

  public NotificationData setSecuritySystemId(long securitySystemId)
  {
    NotificationData tmp = (NotificationData)this.clone();
    tmp.securitySystemId = securitySystemId;
    return tmp;
  }

  public Long getProjectId()
  {
    return this.projectId;
  }

  public NotificationData setProjectId(Long projectId)
  {
    NotificationData tmp = (NotificationData)this.clone();
    tmp.projectId = projectId;
    return tmp;
  }

  public String getTemplate()
  {
    return this.template;
  }

  public NotificationData setTemplate(String template)
  {
    NotificationData tmp = (NotificationData)this.clone();
    tmp.template = template;
    return tmp;
  }

  public Date getCreatedAt()
  {
    return this.createdAt;
  }

  public NotificationData setCreatedAt(Date createdAt)
  {
    NotificationData tmp = (NotificationData)this.clone();
    tmp.createdAt = createdAt;
    return tmp;
  }

  public boolean getIsUshered()
  {
    return this.isUshered;
  }

  public NotificationData setIsUshered(boolean isUshered)
  {
    NotificationData tmp = (NotificationData)this.clone();
    tmp.isUshered = isUshered;
    return tmp;
  }

  /**
   * Throws ClassCastException if the key is not a String; the cast succeeds for records built by
   * this constructor, which only accepts a String id.
   */
  public String getNotificationId()
  {
    return (String)this.getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof NotificationData))
    {
      return false;
    }
    NotificationData other = (NotificationData)obj;
    // super.equals is evaluated first, so records with different keys stop there. Objects.equals
    // boxes securitySystemId and isUshered and treats two null projectIds, templates or createdAt
    // dates as equal.
    return (super.equals(other) &&
            Objects.equals(this.kind, other.kind) &&
            Objects.equals(this.payload, other.payload) &&
            Objects.equals(this.securitySystemId, other.securitySystemId) &&
            Objects.equals(this.projectId, other.projectId) &&
            Objects.equals(this.template, other.template) &&
            Objects.equals(this.createdAt, other.createdAt) &&
            Objects.equals(this.isUshered, other.isUshered)
            );
  }

  @Override
  public int hashCode()
  {
    // Hashes exactly the values equals compares, so equal records always have equal hash codes.
    return Objects.hash(
          super.hashCode(),
          this.kind,
          this.payload,
          this.securitySystemId,
          this.projectId,
          this.template,
          this.createdAt,
          this.isUshered
          );
  }

}
