package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.List;

/**
 * A web service descriptor of a non-locally located web service applied in this application.
 * 
 */
public interface IWebService
{
  /**
   * Get the web service configured for this application.
   * 
   * @return a web service descriptor
   * @throws PersistencyException
   *           if this web service is not part of this application any more .
   */
  public abstract IApplication getApplication() throws PersistencyException;

  /**
   * Returns the unique webservice name
   * 
   * @return the unique webservice name
   * @throws PersistencyException
   */
  public abstract String getName() throws PersistencyException;

  /**
   * Returns the description of this webservice
   * 
   * @return the description of this webservice
   * @throws PersistencyException
   */
  public abstract String getDescription() throws PersistencyException;

  /**
   * Returns the tag for this webservice
   * 
   * @return the tag
   * @throws PersistencyException
   */
  public abstract String getTag() throws PersistencyException;

  /**
   * Returns the wsdl url for this application.
   * 
   * @return wsdl url
   * @throws PersistencyException
   */
  public abstract String getWsdlUrl() throws PersistencyException;

  /**
   * The session handling mode of this web service
   * 
   * @return During a web service call an ivy session could be handled. One of the following values:<li>
   * <code>IWebSecurityConstants.WEBSERVICE_NO_SESSION_SUPPORT</code> (Default) no session handling support<li>
   *         <code>IWebSecurityConstants.WEBSERVICE_COOKIE_SESSION_SUPPORT</code> cookie session (HTTP only cookie)<li>
   *         <code>IWebSecurityConstants.WEBSERVICE_URL_SESSION_SUPPORT</code> url rewriting session
   * @throws PersistencyException
   */
  public abstract int getSessionHandlingMode() throws PersistencyException;

  /**
   * During a web service call an ivy session could be handled.
   * 
   * @param sessionHandlingMode
   *          one of the constants:<li>WEBSERVICE_NO_SESSION_SUPPORT (Default) no session handling support<li>
   *          WEBSERVICE_COOKIE_SESSION_SUPPORT cookie session (HTTP only cookie)<li>
   *          WEBSERVICE_URL_SESSION_SUPPORT url rewriting session
   * @throws PersistencyException
   */
  public abstract void setSessionHandlingMode(int sessionHandlingMode) throws PersistencyException;

  /**
   * Sets if transport session should be used for web service call.
   * 
   * @return false - if no transport session should be used (Default) <br>
   *         true - if transport session should be used (sends user, application name and session uuid over sessionID
   *         http header for webservice call)
   * @throws PersistencyException
   */
  public abstract boolean isTransportSession() throws PersistencyException;

  /**
   * Define if transport session should be used.
   * 
   * @param transportSession
   *          true if transport session should be used
   * @throws PersistencyException
   */
  public abstract void setTransportSession(boolean transportSession) throws PersistencyException;

  /**
   * Gets the web service framework used by this webservice
   * 
   * @return the webserviceframework
   * @throws PersistencyException
   */
  public abstract String getWebServiceFramework() throws PersistencyException;

  /**
   * Find the port type by its name <br>
   * If the port type does not exist in this environment a
   * <i>NoSuchElementException</i> is thrown.
   * 
   * @param portType
   * @return the port type
   * @throws PersistencyException
   */
  public abstract IWebServicePortType findPortType(String portType) throws PersistencyException;

  /**
   * Returns all webservice port types
   * 
   * @return the webservice port types
   * @throws PersistencyException
   */
  public abstract List<IWebServicePortType> getPortTypes() throws PersistencyException;

  /**
   * Creates a port type for this webservice default tag if it does not exist
   * 
   * @param portType
   * @return the port type
   * @throws PersistencyException
   */
  public abstract IWebServicePortType createPortType(String portType) throws PersistencyException;

  /**
   * Type of authentication used to access external web service.<br>
   * 
   * @return <ul>
   *         <li>WEBSERVICE_AUTHENTICATION_NONE (default)</li> <li>
   *         WEBSERVICE_AUTHENTICATION_BASIC</li> </ul>
   * @throws PersistencyException
   * @deprecated use {@link #getAuthentication()}
   */
  @Deprecated
  public abstract String getAuthenticationType() throws PersistencyException;

  /** See {@link #getAuthenticationType()}. */
  @Deprecated
  public abstract void setAuthenticationType(String authenticationType) throws PersistencyException;

  /**
   * Username used to access external web service with basic authentication.
   * 
   * @return username or empty string
   * @throws PersistencyException
   * @deprecated use {@link #getAuthentication()}
   */
  @Deprecated
  public abstract String getUsername() throws PersistencyException;

  /**See {@link #getUsername()}. */
  @Deprecated
  public abstract void setUsername(String username) throws PersistencyException;

  /**
   * Password used to access external web service with basic authentication.
   * 
   * @return password or empty string
   * @throws PersistencyException
   * @deprecated use {@link #getAuthentication()}
   */
  @Deprecated
  public abstract String getPassword() throws PersistencyException;

  /** See {@link #getPassword()}. */
  @Deprecated
  public abstract void setPassword(String password) throws PersistencyException;

  /**
   * Authentication configuration.
   * @return authentication configuration
   * @throws PersistencyException
   */
  public WebServiceAuthentication getAuthentication() throws PersistencyException;

  /**
   * Sets authentication configuration.
   * @param authentication
   * @throws PersistencyException
   */
  public void setAuthentication(WebServiceAuthentication authentication)
          throws PersistencyException;

  /**
   * Create a web service's endpoint
   * 
   * @param portType
   * @param callOrderPosition
   * @param endpointAddress
   * @return the new endpoint
   * @throws PersistencyException
   */
  public abstract IWebServiceEndpoint createEndpoint(IWebServicePortType portType, int callOrderPosition,
          String endpointAddress) throws PersistencyException;

  /**
   * Find a web service's endpoint by its identifier
   * 
   * @param identifier
   * @return the endpoint
   * @throws PersistencyException
   */
  public abstract IWebServiceEndpoint findEndpoint(String identifier) throws PersistencyException;

  /**
   * Get all web service endpoints for the given port type. The order of endpoints is defined by the given
   * {@link IWebServiceEndpoint#getCallOrderPosition()}.
   * 
   * The first entry is used as a default webservice, the other (i.e. non default URL's) are used as fallback
   * {@link IWebService#getFallbackWebServiceEndpoints(String)}.
   * <p>
   * Note: The call of the fallback endpoints is initiated by the methods
   * <code>getWebServiceLinks(boolean doNoAutoConvert) throws Exception</code> in the exception code.
   * </p>
   * 
   * @param portTypeName
   * @return A list of {@link IWebServiceEndpoint}'s
   * @throws PersistencyException
   */
  public abstract List<IWebServiceEndpoint> getWebServiceEndpoints(String portTypeName)
          throws PersistencyException;

  /**
   * @param portTypeName
   * @return List of fallback web service endpoints
   * @throws PersistencyException
   */
  public abstract List<IWebServiceEndpoint> getFallbackWebServiceEndpoints(String portTypeName)
          throws PersistencyException;

  /** For internal use only. */
  public abstract long getWebServiceIdentifier() throws PersistencyException;

  /**
   * For internal use only.
   * 
   * @return The webserviceenvrionmentidentifier.
   * @throws PersistencyException
   */
  public abstract long getWebServiceEnvironmentIdentifier() throws PersistencyException;

  /**
   * Get a these application config's generation identifier
   * 
   * @return the generation identifier
   * @throws PersistencyException
   */
  public abstract String getGenerationIdentifier() throws PersistencyException;

  /**
   * Returns the default tag of this web service. Environment configurations are created, found,
   * listed and deleted through it, and each configuration is itself an IWebService.
   */
  public IDefaultWebService getDefaultWebService() throws PersistencyException;

  /**
   * Deletes the web service endpoint
   * 
   * @param endpoint
   * @throws PersistencyException
   */
  public abstract void deleteEndpoint(IWebServiceEndpoint endpoint) throws PersistencyException;

  /**
   * @return the environment name this web service is active in
   */
  public abstract String getEnvironmentName();

}
