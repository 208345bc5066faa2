/*
 * Holds one persisted record keyed by a task start id under a parent web service process id,
 * carrying a signature, an authentication flag and an optional activator role id. Fields change
 * only through the setters, and each setter assigns the new value on the object returned by
 * clone() and returns that object, so callers must keep the result. A nested checker lets the
 * cache layer test a given key against this record's role id. Equality and hash code both extend
 * the base class result with the same three fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("WebServiceProcessData")
public class WebServiceProcStartElementData extends PersistentChildObject
{
  private String fSignature;
  
  private boolean fUseAuthentication;

  /**
   * The trigger for the entity named RoleData uses the checker below to test this field against a
   * foreign key.
   */
  @OnDeleteForeignInvalidateThisCache(
      value="RoleData",
      referenceChecker=ActivatorRoleIdReferenceChecker.class,
      isCascading=false
  )
  private Long fActivatorRoleId;

  private static class ActivatorRoleIdReferenceChecker implements IReferenceChecker<WebServiceProcStartElementData>
  {
    @Override
    public boolean isReferencedObject(WebServiceProcStartElementData object, Object keyOfForeignEntity)
    {
      // Uses the argument's equals, so the key type matters: a Long 7 matches an fActivatorRoleId
      // of 7, an Integer 7 does not, and a null field never matches.
      return keyOfForeignEntity.equals(object.fActivatorRoleId);
    }
  }

  public WebServiceProcStartElementData(Long taskStartId, long webServiceProcessId, String signature,
      boolean useAuthentication, Long activatorRoleId)
  {
    // The task start id becomes the key and the process id becomes the parent key, which
    // getTaskStartId and getWebServiceProcessId read back.
    super(taskStartId, webServiceProcessId);
    fSignature = signature;
    fUseAuthentication = useAuthentication;
    fActivatorRoleId = activatorRoleId;
  }

  public String getSignature()
  {
    return fSignature;
  }

  public WebServiceProcStartElementData setSignature(String signature)
  {
    try
    {
      WebServiceProcStartElementData data = (WebServiceProcStartElementData) clone();
      data.fSignature = signature;
      return data;
    }
    catch (Throwable ex)
    {
      // The type argument is inferred as an unchecked type, so a failure from clone(), including
      // the checked CloneNotSupportedException, escapes unchanged without a throws clause.
      throw sneakyThrow(ex);
    }
  }

  public boolean getUseAuthentication()
  {
    return fUseAuthentication;
  }
  
  public WebServiceProcStartElementData setUseAuthentication(boolean useAuthentication)
  {
    try
    {
      WebServiceProcStartElementData data = (WebServiceProcStartElementData) clone();
      data.fUseAuthentication = useAuthentication;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public Long getActivatorRoleId()
  {
    return fActivatorRoleId;
  }

  public WebServiceProcStartElementData setActivatorRoleId(Long activatorRoleId)
  {
    try
    {
      WebServiceProcStartElementData data = (WebServiceProcStartElementData) clone();
      data.fActivatorRoleId = activatorRoleId;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public long getTaskStartId()
  {
    // Unboxes the key, so a null key throws NullPointerException and a key of any other type
    // throws ClassCastException.
    return ((Long) getKey()).longValue();
  }

  public long getWebServiceProcessId()
  {
    return ((Long) getParentKey()).longValue();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof WebServiceProcStartElementData))
    {
      return false;
    }

    WebServiceProcStartElementData other = (WebServiceProcStartElementData) obj;
    // Any subclass instance passes the instanceof test, and then the base comparison and all three
    // fields must match.
    return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(fSignature, other.fSignature)
        .append(fUseAuthentication, other.fUseAuthentication)
        .append(fActivatorRoleId, other.fActivatorRoleId).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(fSignature)
        .append(fUseAuthentication).append(fActivatorRoleId).toHashCode();
  }

  /** Rethrows the given throwable unchanged, without declaring checked exceptions. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
