package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;

/**
 * The data for rest service clients
 */
public class RestServiceClientData extends PersistentChildObject
{

  /**
   * Parent and environment ids are nullable. The UUID is stored as a plain String with no format
   * check here.
   */
  private Long fParentRestClientId;
  private String fUUID;
  private Long fEnvironmentId;
  private String fName;
  private String fDescription;
  private String fURI;
  
  /**
   * Constructor
   * @param restClientId
   *        primary key
   * @param applicationId
   *        primary key of parent (it is part of the data) 
   * @param parentRestClientId 
   *        .
   * @param UUID .
   * @param environmentId 
   *        .
   * @param name
   *        .
   * @param URI
   *        .
   */
  public RestServiceClientData(
    Long restClientId,
    long applicationId,
    Long parentRestClientId,
    String UUID,
    Long environmentId,
    String name,
    String description,
    String URI)
  {
    // The constructor takes name, description and URI as three adjacent Strings, so a swapped
    // argument compiles silently.
    super(restClientId, applicationId);
    fParentRestClientId = parentRestClientId;
    fUUID = UUID;
    fEnvironmentId = environmentId;
    fName = name;
    fDescription = description;
    fURI = URI;
  }
  
  /**
   * Get the parent rest client id.
   * @return parent rest client id
   */
  public Long getParentRestClientId() 
  {
    return fParentRestClientId;
  }

  /**
   * Sets the parent rest client id
   * @param value parent rest client id
   * @return a copy with the new value
   */
  public RestServiceClientData setParentRestClientId(Long value)
  {
    // The catch hands any Throwable from clone() to rethrow unwrapped, and the setter declares no
    // checked exception.
    try
    {
      // Only the copy is changed, so callers must keep the returned object.
      RestServiceClientData clone = (RestServiceClientData) clone();
      clone.fParentRestClientId = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  /**
   * Gets the UUID of this client.
   * @return uuid of this client
   */
  public String getUUID() 
  {
    return fUUID;
  }
  
  /**
   * Sets the uuid
   * @param value
   * @return a copy with the new value
   */
  public RestServiceClientData setUUID(String value)
  {
    try
    {
      RestServiceClientData clone = (RestServiceClientData) clone();
      clone.fUUID = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public Long getEnvironmentId() 
  {
    return fEnvironmentId;
  }
  
  public RestServiceClientData setEnvironmentId(Long value)
  {
    try
    {
      RestServiceClientData clone = (RestServiceClientData) clone();
      clone.fEnvironmentId = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getName() 
  {
    return fName;
  }
  
  public RestServiceClientData setName(String value)
  {
    try
    {
      RestServiceClientData clone = (RestServiceClientData) clone();
      clone.fName = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getDescription() 
  {
    return fDescription;
  }
  
  public RestServiceClientData setDescription(String value)
  {
    try
    {
      RestServiceClientData clone = (RestServiceClientData) clone();
      clone.fDescription = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getURI() 
  {
    return fURI;
  }
  
  public RestServiceClientData setURI(String value)
  {
    try
    {
      RestServiceClientData clone = (RestServiceClientData) clone();
      clone.fURI = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  // non-persistent methods
  public long getRestClientId()
  {
    // Unboxing throws NullPointerException on a null key and ClassCastException on a non-Long key.
    return ((Long)getKey()).longValue();
  }
  
  public long getApplicationId()
  {
    return ((Long)getParentKey()).longValue();
  }
  
  @Override
  public boolean equals(Object other)
  {
    if(this == other)
    {
      return true;
    }
    if(other instanceof RestServiceClientData)
    {
      RestServiceClientData that = (RestServiceClientData) other;
      // The UUID and both nullable ids take part, so rows that differ only in environment are
      // unequal.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(other))
        .append(this.fParentRestClientId, that.fParentRestClientId)
        .append(this.fUUID, that.fUUID)
        .append(this.fEnvironmentId, that.fEnvironmentId)
        .append(this.fName, that.fName)
        .append(this.fDescription, that.fDescription)
        .append(this.fURI, that.fURI)
        .isEquals();
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(this.fParentRestClientId)
      .append(this.fUUID)
      .append(this.fEnvironmentId)
      .append(this.fName)
      .append(this.fDescription)
      .append(this.fURI)
      .toHashCode();
  }
  
  // rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
}
