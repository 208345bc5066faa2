/*
 * Holds an external database connection setting for an application: connection URL, driver, user
 * name and password, access flags, a connection limit and an auto-commit switch. It also has two
 * optional links, one to a parent configuration of the same type and one to an environment. Every
 * setter, and set for the four connection fields at once, returns a changed clone and leaves this
 * instance as it was. Each link field has an annotation naming the referenced data type and a
 * nested checker whose isReferencedObject compares a foreign key with that field. equals and
 * hashCode take the superclass result and all ten fields into account.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public class ExternalDatabaseConfigurationData extends PersistentChildObject
{
  /**
   * The link points to a row of this same class, so configurations can form a parent chain. Null
   * means no parent, and the checker then reports no match for any key.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ExternalDatabaseConfigurationData", referenceChecker = ParentExternalDatabaseIdReferenceChecker.class)
  private Long fParentExternalDatabaseId;
  /**
   * Nullable like the parent link; when it is null, EnvironmentIdReferenceChecker matches no
   * environment key.
   */
  @OnDeleteForeignInvalidateThisCache(value = "EnvironmentData", referenceChecker = EnvironmentIdReferenceChecker.class)
  private Long fEnvironmentId;
  private String fUserFriendlyName;
  private String fConnectionUrl;
  private String fDriverName;
  private String fUserName;
  private String fUserPassword;
  /**
   * A plain int whose bits are not interpreted anywhere in this class; it is copied and compared
   * as is.
   */
  private int fAccessFlags;
  private int fMaxNumberOfConnections;
  private boolean fAutoCommitEnabled;

  private static class EnvironmentIdReferenceChecker implements IReferenceChecker<ExternalDatabaseConfigurationData>
  {
    @Override
    public boolean isReferencedObject(ExternalDatabaseConfigurationData object, Object keyOfForeignEntity)
    {
      // Same shape as the parent checker: the foreign key's equals decides. Key 12L matches an
      // fEnvironmentId of 12L, while a null field or a key of another numeric type gives false.
      return keyOfForeignEntity.equals(object.fEnvironmentId);
    }
  }

  private static class ParentExternalDatabaseIdReferenceChecker implements IReferenceChecker<ExternalDatabaseConfigurationData>
  {
    @Override
    public boolean isReferencedObject(ExternalDatabaseConfigurationData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fParentExternalDatabaseId);
    }
  }

  /**
   * The first two arguments go to the superclass as own key and parent key. The application id is
   * a primitive long, so a parent key must be given, while the own id may be null. The remaining
   * ten values are stored as given, without any check.
   */
  public ExternalDatabaseConfigurationData(Long externalDatabaseId, long applicationId, Long parentExternalDatabaseId, Long environmentId, String userFriendlyName, String connectionUrl, String driverName, String userName, String userPassword, int accessFlags, int maxNumberOfConnections, boolean autoCommitEnabled)
  {
    super(externalDatabaseId, applicationId);
    fParentExternalDatabaseId = parentExternalDatabaseId;
    fEnvironmentId = environmentId;
    fUserFriendlyName = userFriendlyName;
    fConnectionUrl = connectionUrl;
    fDriverName = driverName;
    fUserName = userName;
    fUserPassword = userPassword;
    fAccessFlags = accessFlags;
    fMaxNumberOfConnections = maxNumberOfConnections;
    fAutoCommitEnabled = autoCommitEnabled;
  }

  public Long getParentExternalDatabaseId()
  {
    return fParentExternalDatabaseId;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setParentExternalDatabaseId(Long parentExternalDatabaseId)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fParentExternalDatabaseId = parentExternalDatabaseId;
    return clone;
  }

  public Long getEnvironmentId()
  {
    return fEnvironmentId;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setEnvironmentId(Long environmentId)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fEnvironmentId = environmentId;
    return clone;
  }

  public String getUserFriendlyName()
  {
    return fUserFriendlyName;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setUserFriendlyName(String userFriendlyName)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fUserFriendlyName = userFriendlyName;
    return clone;
  }

  public String getConnectionUrl()
  {
    return fConnectionUrl;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setConnectionUrl(String connectionUrl)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fConnectionUrl = connectionUrl;
    return clone;
  }

  public String getDriverName()
  {
    return fDriverName;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setDriverName(String driverName)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fDriverName = driverName;
    return clone;
  }

  public String getUserName()
  {
    return fUserName;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setUserName(String userName)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fUserName = userName;
    return clone;
  }

  public String getUserPassword()
  {
    return fUserPassword;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setUserPassword(String userPassword)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fUserPassword = userPassword;
    return clone;
  }

  public int getAccessFlags()
  {
    return fAccessFlags;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setAccessFlags(int accessFlags)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fAccessFlags = accessFlags;
    return clone;
  }

  public int getMaxNumberOfConnections()
  {
    return fMaxNumberOfConnections;
  }

  /**
   * There is no range check here, so a zero or negative limit is stored unchanged on the copy.
   */
  @SneakyThrows
  public ExternalDatabaseConfigurationData setMaxNumberOfConnections(int maxNumberOfConnections)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fMaxNumberOfConnections = maxNumberOfConnections;
    return clone;
  }

  public boolean getAutoCommitEnabled()
  {
    return fAutoCommitEnabled;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationData setAutoCommitEnabled(boolean autoCommitEnabled)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fAutoCommitEnabled = autoCommitEnabled;
    return clone;
  }

  public long getExternalDatabaseId()
  {
    return (Long)getKey();
  }

  public long getApplicationId()
  {
    return (Long)getParentKey();
  }

  /**
   * Sets the four connection fields on a single clone, so changing them together costs one copy
   * instead of four chained setter calls. The parent link, environment, name, flags, limit and
   * auto-commit values are carried over from this instance.
   */
  @SneakyThrows
  public ExternalDatabaseConfigurationData set(String connectionUrl, String driverName, String userName, String userPassword)
  {
    ExternalDatabaseConfigurationData clone = (ExternalDatabaseConfigurationData)this.clone();
    clone.fConnectionUrl = connectionUrl;
    clone.fDriverName = driverName;
    clone.fUserName = userName;
    clone.fUserPassword = userPassword;
    return clone;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof ExternalDatabaseConfigurationData)
    {
      ExternalDatabaseConfigurationData other = (ExternalDatabaseConfigurationData)obj;
      // Compares every field in declaration order after the superclass result. A difference in any
      // one field, for example the password or the auto-commit switch, makes the objects unequal
      // even when the superclass reports them equal.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(this.fParentExternalDatabaseId, other.fParentExternalDatabaseId).append(this.fEnvironmentId, other.fEnvironmentId).append(this.fUserFriendlyName, other.fUserFriendlyName).append(this.fConnectionUrl, other.fConnectionUrl).append(this.fDriverName, other.fDriverName).append(this.fUserName, other.fUserName).append(this.fUserPassword, other.fUserPassword).append(this.fAccessFlags, other.fAccessFlags).append(this.fMaxNumberOfConnections, other.fMaxNumberOfConnections).append(this.fAutoCommitEnabled, other.fAutoCommitEnabled).isEquals();
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Hashes the same ten fields as equals, in the same order, so objects that equals accepts
    // produce the same hash.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(this.fParentExternalDatabaseId).append(this.fEnvironmentId).append(this.fUserFriendlyName).append(this.fConnectionUrl).append(this.fDriverName).append(this.fUserName).append(this.fUserPassword).append(this.fAccessFlags).append(this.fMaxNumberOfConnections).append(this.fAutoCommitEnabled).toHashCode();
  }
}
