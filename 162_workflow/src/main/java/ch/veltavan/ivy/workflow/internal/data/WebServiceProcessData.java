/*
 * Holds one persisted web service process record, keyed by its own id under a parent process model
 * version id, with an identifier, name, description, implementation class name and an integer
 * authentication type. Every setter is copy-on-write: it assigns the field on the object returned
 * by clone() and returns that object, leaving the receiver's field as it was, so callers must keep
 * the result. The class annotations pass the persistence cache an advisor class and the entity
 * name ProcessModelVersionData. Equality and hash code extend the base class result with all five
 * fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("ProcessModelVersionData")
public class WebServiceProcessData extends PersistentChildObject
{
  private String fProcessIdentifier;

  private String fName;

  private String fDescription;

  private String fWebServiceImplClassName;

  private int fAuthenticationType;

  public WebServiceProcessData(Long webServiceProcessId, long processModelVersionId, String processIdentifier, String name, String description,
          String webServiceImplClassName, int authenticationType)
  {
    // Only the process id may be null here, because the parent id is a primitive; a null key later
    // makes getWebServiceProcessId throw NullPointerException.
    super(webServiceProcessId, processModelVersionId);
    fProcessIdentifier = processIdentifier;
    fName = name;
    fDescription = description;
    fWebServiceImplClassName = webServiceImplClassName;
    fAuthenticationType = authenticationType;
  }

  public String getProcessIdentifier()
  {
    return fProcessIdentifier;
  }

  public WebServiceProcessData setProcessIdentifier(String processIdentifier)
  {
    try
    {
      WebServiceProcessData data = (WebServiceProcessData) clone();
      data.fProcessIdentifier = processIdentifier;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public String getName()
  {
    return fName;
  }

  /**
   * Chained calls such as data.setName(n).setDescription(d) clone once per call, and only the
   * final returned object carries both changes.
   */
  public WebServiceProcessData setName(String name)
  {
    try
    {
      WebServiceProcessData data = (WebServiceProcessData) clone();
      data.fName = name;
      return data;
    }
    catch (Throwable ex)
    {
      // clone() failures, including the checked CloneNotSupportedException, are rethrown as they
      // are through sneakyThrow rather than wrapped.
      throw sneakyThrow(ex);
    }
  }

  public String getDescription()
  {
    return fDescription;
  }

  public WebServiceProcessData setDescription(String description)
  {
    try
    {
      WebServiceProcessData data = (WebServiceProcessData) clone();
      data.fDescription = description;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public String getWebServiceImplClassName()
  {
    return fWebServiceImplClassName;
  }

  public WebServiceProcessData setWebServiceImplClassName(String webServiceImplClassName)
  {
    try
    {
      WebServiceProcessData data = (WebServiceProcessData) clone();
      data.fWebServiceImplClassName = webServiceImplClassName;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public int getAuthenticationType()
  {
    return fAuthenticationType;
  }

  public WebServiceProcessData setAuthenticationType(int authenticationType)
  {
    try
    {
      WebServiceProcessData data = (WebServiceProcessData) clone();
      data.fAuthenticationType = authenticationType;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public long getWebServiceProcessId()
  {
    return ((Long) getKey()).longValue();
  }

  public long getProcessModelVersionId()
  {
    // The parent key is cast and unboxed the same way as the key, so it must be a non-null Long.
    return ((Long) getParentKey()).longValue();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof WebServiceProcessData))
    {
      return false;
    }

    WebServiceProcessData other = (WebServiceProcessData) obj;
    // All five fields take part besides the base comparison; fAuthenticationType is compared by
    // value, so two records that differ only in that number are unequal.
    return new SqlEqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(fProcessIdentifier, other.fProcessIdentifier)
            .append(fName, other.fName)
            .append(fDescription, other.fDescription)
            .append(fWebServiceImplClassName, other.fWebServiceImplClassName)
            .append(fAuthenticationType, other.fAuthenticationType).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Appends the same fields in the same order as equals, so objects that are equal under equals
    // get the same hash as long as the base hash agrees with the base equals.
    return new SqlHashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(fProcessIdentifier)
            .append(fName)
            .append(fDescription)
            .append(fWebServiceImplClassName)
            .append(fAuthenticationType).toHashCode();
  }

  /** Rethrows the given throwable unchanged, without declaring checked exceptions. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // Because of erasure the cast to T does nothing at run time, so the original throwable is
    // thrown; the return type only lets callers write throw in front of the call.
    throw (T) thrown;
  }
}
