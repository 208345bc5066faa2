package ch.veltavan.ivy.deployment.internal.updownload;

import ch.veltavan.api.API;

/**
 * Represents a configuration of a start element in a SOAP-Webservice-process.
 * <br>The attributes should not be changed from outside. 
 */
public class WebServiceProcessStartElementConfig
{
  private String fRequestPath;
  private String fUserFriendlyRequestPath;
  private String fSignature;
  private String fName;
  private String fDescription;
  private String fProcessElementId;
  private String fActivatorName;
  /**
   * All fields are set only in the constructor; there are no setters.
   */
  private boolean fUseAuthentication;

  /**
   * Create a new configuration for a start method of a SOAP-Webservice-process.
   * @param requestPath not empty 
   * @param userFriendlyRequestPath not empty
   * @param name not null
   * @param description not null
   * @param processElementId not empty
   * @param signature not empty
   * @param useAuthentication whether authentication is used
   * @param activatorName null if useAuthentication is false, not null if useAuthentication is true
   */
  public WebServiceProcessStartElementConfig(
      String requestPath, 
      String userFriendlyRequestPath, 
      String name, 
      String description, 
      String processElementId,
      String signature,
      boolean useAuthentication,
      String activatorName)
  {
    // requestPath, userFriendlyRequestPath, processElementId and signature must be non-empty; name
    // and description may be empty but not null.
    API.checkParameterNotEmpty(requestPath, "requestPath");
	API.checkParameterNotEmpty(userFriendlyRequestPath, "userFriendlyRequestPath");
	API.checkParameterNotNull(name, "name");
	API.checkParameterNotNull(description, "description");
	API.checkParameterNotEmpty(processElementId, "processElementId");
	API.checkParameterNotEmpty(signature, "signature");
	// activatorName is tied to useAuthentication: it is required when true and must be null when
	// false. For example, (false, "x") is rejected.
	if(useAuthentication)
	{
	  API.checkParameterNotNull(activatorName, "activatorName");
	}else{
	  API.checkParameterNull(activatorName, "activatorName");
	}
    fRequestPath = requestPath;
    fUserFriendlyRequestPath = userFriendlyRequestPath;
    fName = name;
    fDescription = description;
    fProcessElementId = processElementId;
    fSignature = signature;
    fActivatorName = activatorName;
    fUseAuthentication = useAuthentication;
  }

  public String getRequestPath()
  {
    return fRequestPath;
  }

  public String getName()
  {
    return fName;
  }

  public String getDescription()
  {
    return fDescription;
  }
  
  public String getUserFriendlyRequestPath()
  {
    return fUserFriendlyRequestPath;
  }
  
  public String getProcessElementId()
  {
    return fProcessElementId;
  }
  
  public String getSignature()
  {
    return fSignature;
  }
  
  public boolean getUseAuthentication()
  {
    return fUseAuthentication;
  }
  
  /**
   * Null exactly when getUseAuthentication() returns false.
   */
  public String getActivatorName()
  {
    return fActivatorName;
  }
}
