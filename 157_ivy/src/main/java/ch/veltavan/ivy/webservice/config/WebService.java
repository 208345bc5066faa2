/*
 * Adapts a generated web service configuration object to the IWebService view, reading name,
 * description, WSDL URL, session settings and framework straight from the config. Port types come
 * from the config's generated WSDL info, and endpoint addresses come from a serialized properties
 * string keyed by port type, plus the fallback endpoints of the first web service version.
 * Authentication settings live on that first version, which is created on demand, and passwords
 * are stored encrypted and decrypted on read. Port types and endpoints are built lazily and cached
 * in fields, and the endpoint list is rebuilt only when a call passes a different port type.
 */
package ch.veltavan.ivy.webservice.config;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.restricted.IWebServiceEndpoint;
import ch.veltavan.ivy.application.restricted.IWebServicePortType;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.Authentication;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.AuthenticationType;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceEndPoint;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceVersion;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.crypto.CryptoUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * Web service backed by a web service configuration.
 *
 */
public class WebService implements IWebService
{
  /**
   * Config that every getter and setter reads from or writes to.
   */
  private WebServiceConfig fConfig;
  /**
   * Lazily built by getPortTypes and then kept for the life of this object, so later changes to
   * the config's port list are not seen.
   */
  private List<IWebServicePortType> fPortTypes;
  /**
   * Cached result of getWebServiceEndpoints, valid only for the port type held in
   * fEndpointsPortType.
   */
  private List<IWebServiceEndpoint> fEndpoints;
  /**
   * Port type the cached endpoint list was built for; null means the list covers all port types.
   */
  private String fEndpointsPortType;

  /**
   * Creates a new web service with the specified config
   * @param _config 
   */
  public WebService(WebServiceConfig _config)
  {
    this.fConfig = _config;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#createEndpoint(ch.veltavan.ivy.application.restricted.IWebServicePortType, int, java.lang.String)
   */
  public IWebServiceEndpoint createEndpoint(IWebServicePortType portType,
          int position, String endpointAddress) throws PersistencyException
  {
    return null;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#createPortType(java.lang.String)
   */
  public IWebServicePortType createPortType(String portType)
  		throws PersistencyException 
  {
    return null;
  }
  
  /**
   * Given a portType it will return NULL if it is null or empty, 
   * otherwise it will return an IWebServiceEndpoint-implementation for the given portType.
   */
	public IWebServiceEndpoint findEndpoint(String portType) throws PersistencyException 
	{
		// Null and empty port types both yield null instead of an endpoint.
		if (portType != null && portType.length() != 0)  
		{
			String serializedOpsProperty = fConfig.getWsdlGeneratedInfo().getAxisEndPointForPortType();
			if (serializedOpsProperty == null)
			{
				serializedOpsProperty = ""; //$NON-NLS-1$
			}
			Properties ops = PropertiesUtil.createProperties(serializedOpsProperty);
			// Unlike getEndpointForPortType, no default is given, so the address is null when the
			// port type has no entry; the endpoint always gets call order position 0 and a port
			// type with id 0.
			return new WebServiceEndpoint(0, ops.getProperty(portType), findPortType(portType));
		}
		return null;
	}
	
	/**
	 * Returns a IWebservicePortType-implementation for the given portType.
	 */
  public IWebServicePortType findPortType(String portType) throws PersistencyException
  {
    // A new object with id 0 is made on each call, so it does not share the ids 1..n handed out by
    // getPortTypes.
    return new WebServicePortType(0, portType);
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getApplication()
   */
  public IApplication getApplication() throws PersistencyException
  {
    return null;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getAuthenticationType()
   */
  @Deprecated
  public String getAuthenticationType() throws PersistencyException
  {
  	// Both the authentication and its type can be missing; either case returns null.
  	if (getDefaultVersion().getAuthType() != null && getDefaultVersion().getAuthType().getType() != null) 
  	{
  		return getDefaultVersion().getAuthType().getType().value();
  	}
  	return null;
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getDescription()
   */
  public String getDescription() throws PersistencyException
  {
    return this.fConfig.getDescription();
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getFallbackWebServiceEndpoints(String)
   */
  public List<IWebServiceEndpoint> getFallbackWebServiceEndpoints(String portType) throws PersistencyException
  {
    List<IWebServiceEndpoint> endpoints = this.getWebServiceEndpoints(portType);
    List<IWebServiceEndpoint> fallbackEndpoints = new ArrayList<IWebServiceEndpoint>();
    for (IWebServiceEndpoint endpoint : endpoints)
    {
    	// Position 0 is the primary endpoint of a port type, and every fallback has position 1 or
    	// higher, so this keeps only the fallbacks.
    	if (endpoint.getCallOrderPosition() > 0) 
    	{
    		fallbackEndpoints.add(endpoint);
    	}
    }
    // The result is a new list, but its elements are the same objects held in the cached endpoint
    // list.
    return fallbackEndpoints;
  }  
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getGenerationIdentifier()
   */
  public String getGenerationIdentifier() throws PersistencyException
  {
    return fConfig.getId();
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getName()
   */
  public String getName() throws PersistencyException
  {
    return this.fConfig.getName();
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getPassword()
   */
  @Deprecated
  public String getPassword() throws PersistencyException
  {
    Authentication authentication = getDefaultVersion().getAuthType();
    if (authentication == null)
    {
      return null;
    }
    String encryptedPwd = authentication.getPassword();
    // The stored password is encrypted, so it is decrypted before being returned in clear text.
    String clearPassword = CryptoUtil.decrypt(encryptedPwd);
    return clearPassword;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getPortTypes()
   */
  public List<IWebServicePortType> getPortTypes() throws PersistencyException
  {
  	if (fPortTypes == null) 
  	{
  		fPortTypes = new ArrayList<IWebServicePortType>();
  		// Ids start at 1 and follow the order of the config's port list, so the first port type
  		// gets id 1 and the third gets id 3.
  		int id = 1;
  		for (String portType : fConfig.getWsdlGeneratedInfo().getAxisPortLists())
  		{
  			fPortTypes.add(new WebServicePortType(id++, portType));
  		}
  	}
    return fPortTypes;
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getSessionHandlingMode()
   */
  public int getSessionHandlingMode() throws PersistencyException
  {
    if(this.fConfig.getSessionHandlingMode() != null)
    {
      return this.fConfig.getSessionHandlingMode();
    }
    // An unset mode falls back to 0, the value of SessionHandlingConstants.NO_SESSION_HANDLING.
    return 0;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getTag()
   */
  public String getTag() throws PersistencyException
  {
    return null;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getUsername()
   */
  @Deprecated
  public String getUsername() throws PersistencyException
  {
    Authentication authentication = getDefaultVersion().getAuthType();
    return authentication == null ? null : authentication.getUsername();
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getWebServiceEndpoints(String)
   */
  public List<IWebServiceEndpoint> getWebServiceEndpoints(String portType) throws PersistencyException
  {
  	// The list is built for the portType of the call and cached until a call passes another portType.
  	if(this.fEndpoints == null || !Objects.equals(portType, this.fEndpointsPortType)) 
  	{
  		// The same list instance is returned to every caller until a different port type is
  		// passed, so callers share it.
  		this.fEndpoints = new ArrayList<IWebServiceEndpoint>();
  		this.fEndpointsPortType = portType;
  		for (IWebServicePortType wsPortType : getPortTypes()) 
  		{
  			// A null port type matches every port type, so the list then holds the endpoints of
  			// all of them.
  			if (portType == null || portType.equals(wsPortType.getPortType())) 
  			{
          // Each matching port type first gets its primary endpoint at position 0, using an empty
          // address when the properties have none.
          this.fEndpoints.add(new WebServiceEndpoint(0, getEndpointForPortType(wsPortType.getPortType()), wsPortType));
          for (int i = 0; i < getDefaultVersion().getWebServiceEndPoints().size(); i++) 
          {
            WebServiceEndPoint fallbackEndpoint = getDefaultVersion().getWebServiceEndPoints().get(i );
            // Fallbacks follow at positions 1..n in the order of the default version; with two
            // fallbacks and one port type the list holds positions 0, 1 and 2, and with two port
            // types that block repeats per port type.
            this.fEndpoints.add(new WebServiceEndpoint(i+1, 
                    this.getEndpointAddressWithPort(fallbackEndpoint.getWsEndPointURL(), fallbackEndpoint.getWsEndPointPort()), wsPortType)); 
          }
  			}
  		}
  	}
    return this.fEndpoints;
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getWebServiceEnvironmentIdentifier()
   */
  public long getWebServiceEnvironmentIdentifier() throws PersistencyException
  {
    return 0;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getWebServiceFramework()
   */
  public String getWebServiceFramework() throws PersistencyException
  {
    return this.fConfig.getWsdlGeneratedInfo().getWsClassGenerationImplementationUsed().value();
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getWebServiceIdentifier()
   */
  public long getWebServiceIdentifier() throws PersistencyException
  {
    return 0;
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getWsdlUrl()
   */
  public String getWsdlUrl() throws PersistencyException
  {
    return this.fConfig.getWsdlUrl();
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#isTransportSession()
   */
  public boolean isTransportSession() throws PersistencyException
  {
    return this.fConfig.isTransportSession();
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#setAuthenticationType(java.lang.String)
   */
	@Deprecated
  public void setAuthenticationType(String authenticationType) throws PersistencyException
  {
		Authentication authentication = getDefaultVersion().getAuthType();
    if (authentication == null)
    {
      // A fresh authentication is attached at the end, so setting a type also creates the
      // authentication when none exists.
      authentication = new Authentication();
    }
    if (authenticationType != null && authenticationType.length() != 0)
    {
    	// A non-empty name is turned into the generated authentication type by its name.
    	authentication.setType(AuthenticationType.valueOf(authenticationType));
    }
    else
    {
    	// A null or empty name clears the type but keeps username, password, host and domain.
    	authentication.setType(null);
    }
    getDefaultVersion().setAuthType(authentication);
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#setPassword(java.lang.String)
   */
  @Deprecated
  public void setPassword(String clearTextPassword) throws PersistencyException
  {
    // Stored encrypted; getPassword and getAuthentication decrypt it again.
    String encryptedPwd = CryptoUtil.encryptSilently(clearTextPassword);
    getOrCreateAuthType().setPassword(encryptedPwd);
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#setSessionHandlingMode(int)
   */
  public void setSessionHandlingMode(int mode) throws PersistencyException
  {
    this.fConfig.setSessionHandlingMode(mode);
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#setTransportSession(boolean)
   */
  public void setTransportSession(boolean transportSession) throws PersistencyException
  {
    this.fConfig.setTransportSession(transportSession);
  }  
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#setUsername(java.lang.String)
   */
  @Deprecated
  public void setUsername(String username) throws PersistencyException
  {
		Authentication authentication = getOrCreateAuthType();
    authentication.setUsername(username);
  }

  /**
   * The authentication of the default version; an empty one is attached first when it has none.
   */
  private Authentication getOrCreateAuthType()
  {
    Authentication authentication = getDefaultVersion().getAuthType();
    if (authentication == null)
    {
      authentication = new Authentication();
      getDefaultVersion().setAuthType(authentication);
    }
    return authentication;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getAuthentication()
   */
  public WebServiceAuthentication getAuthentication() 
  	throws PersistencyException 
  {
  	Authentication authentication = getDefaultVersion().getAuthType();
    if (authentication != null) 
    {
    	return new WebServiceAuthentication(authentication.getType() == null ? null : authentication.getType().value(),
      			authentication.getUsername(), CryptoUtil.decrypt(authentication.getPassword()),
      			authentication.getHost(), authentication.getDomain());
    }
    // With no authentication, the type is null and username and password are empty strings.
    return new WebServiceAuthentication(null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#setAuthentication(ch.veltavan.ivy.application.value.WebServiceAuthentication)
   */
  public void setAuthentication(WebServiceAuthentication authentication)
      throws PersistencyException
  {
    // The type is set first because setAuthenticationType attaches an authentication when none
    // exists, so getAuthType below returns a non-null object for host and domain.
    setAuthenticationType(authentication.getType());
    setUsername(authentication.getUserName());
    setPassword(authentication.getPassword());
    Authentication authType = getDefaultVersion().getAuthType();
    authType.setHost(authentication.getHost());
    authType.setDomain(authentication.getDomain());
  }
  
  /**
   * Looks up the primary address of a port type in the serialized properties, returning an empty
   * string when the port type has no entry.
   */
  private String getEndpointForPortType(String portType)
  {
		String serializedOpsProperty = fConfig.getWsdlGeneratedInfo().getAxisEndPointForPortType();
		if (serializedOpsProperty == null)
		{
			serializedOpsProperty = ""; //$NON-NLS-1$
		}
		Properties ops = PropertiesUtil.createProperties(serializedOpsProperty);
		return ops.getProperty(portType, ""); //$NON-NLS-1$
  }
  
  /**
   * Returns the first web service version; when the config has none, an empty version is added to
   * the list the config returns, so even read-only getters can add one.
   */
  private WebServiceVersion getDefaultVersion()
  {
  	List<WebServiceVersion> versions = fConfig.getWebServiceVersions();
  	if (versions.size() == 0)
  	{
  		versions.add(new WebServiceVersion());
  	}
  	assert versions.size() > 0 : "There must be a default Web Service Version"; //$NON-NLS-1$
  	return versions.get(0);
  }
  
  private String getEndpointAddressWithPort(String endpointAddress, int port)
  {
    String result = endpointAddress;
    try
    {
      URL endPointURL = new URL(endpointAddress);
      if (endPointURL.getPort() == -1 && endPointURL.getProtocol().equalsIgnoreCase("http") || port != 0) //$NON-NLS-1$
      {
        // http on port 80 may be unspecified
        endPointURL = new URL(endPointURL.getProtocol(), 
                              endPointURL.getHost(), 
                              port == 0 ? 80 : port,
                              endPointURL.getFile());
        result = endPointURL.toString();
      }
    }
    catch (MalformedURLException e)
    {
      // On a malformed address the stack trace is printed and the address is returned as given.
      e.printStackTrace();
    }
    return result;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getDefaultWebService()
   */
  public IDefaultWebService getDefaultWebService() throws PersistencyException
  {
    return null;
  }

  public void deleteEndpoint(IWebServiceEndpoint endpoint) throws PersistencyException
  {
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IWebService#getEnvironmentName()
   */
  public String getEnvironmentName()
  {
    return "Default";
  }

}
