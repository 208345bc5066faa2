package ch.veltavan.ivy.deployment.internal.updownload;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;

import java.util.Collections;
import java.util.Set;

/**
 * Represents a configuration of a SOAP-webservice-process.
 * <br>The attributes should not be changed from outside. 
 */
public class WebServiceProcessConfig
{
  private final String fImplementationClassName;
  private final String fName;
  private final String fDescription;
  private final String fProcessId;
  /**
   * The caller's set is stored as passed, so the caller can still change it later.
   */
  private final Set<WebServiceProcessStartElementConfig> fWebServiceStartElementConfigs;
  private WebServiceProcessAuthenticationType fAuthenticationType;

  /**
   * Create a new configuration of a SOAP-webservice-process.
   * @param name not null
   * @param description not null
   * @param processId not empty
   * @param implementationClassName not empty
   * @param authenticationType not null
   * @param webServiceStartElementConfigs not null
   */
  public WebServiceProcessConfig(
      String name, 
      String description, 
      String processId, 
      String implementationClassName, 
      WebServiceProcessAuthenticationType authenticationType,
      Set<WebServiceProcessStartElementConfig> webServiceStartElementConfigs)
  {
    API.checkNotNull(name, "name");
	API.checkNotNull(description, "description");
	// processId and implementationClassName must be non-empty, while name and description may be
	// empty strings.
	API.checkNotEmpty(processId, "processId");
	API.checkNotEmpty(implementationClassName, "implementationClassName");
	API.checkNotNull(authenticationType, "authenticationType");
	API.checkNotNull(webServiceStartElementConfigs, "webServiceStartElementConfigs");
    fName = name;
    fDescription = description;
    fImplementationClassName = implementationClassName;
    fProcessId = processId;
    fAuthenticationType = authenticationType;
    fWebServiceStartElementConfigs = webServiceStartElementConfigs;
  }
  
  public String getImplementationClassName()
  {
    return fImplementationClassName;
  }

  public String getName()
  {
    return fName;
  }

  public String getDescription()
  {
    return fDescription;
  }
  
  public String getProcessId()
  {
    return fProcessId;
  }

  /**
   * @return unmodifiable set of webservice process start element configs
   */
  public Set<WebServiceProcessStartElementConfig> getWebServiceProcessStartElementConfig()
  {
    // Returns a new read-only view on each call. It still reflects later changes made through the
    // set passed to the constructor.
    return Collections.unmodifiableSet(fWebServiceStartElementConfigs);
  }

  public WebServiceProcessAuthenticationType getAuthenticationType()
  {
    return fAuthenticationType;
  }

}
