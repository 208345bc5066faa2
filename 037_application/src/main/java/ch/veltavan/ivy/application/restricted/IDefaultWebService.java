package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.List;
import java.util.NoSuchElementException;

/** Default tag for webservice. */
public interface IDefaultWebService extends IWebService
{

  /**
   * Create an empty webservice environment configuration
   * 
   * @param name
   * @param wsdlUrl
   * @param username
   * @param password 
   * @return the webservice environement configuration
   * @throws PersistencyException
   * @throws NoSuchElementException
   * @deprecated use {@link #createEnvironmentConfiguration(String, WebServiceAuthentication)}
   */
  @Deprecated
  public abstract IWebService createEnvironmentConfiguration(String name,
          String wsdlUrl, String username, String password) throws PersistencyException,
          NoSuchElementException;
  
  /**
   * Create an empty webservice environment configuration
   * 
   * @param name
   * @param authentication
   * @return the webservice environement configuration
   * @throws PersistencyException
   * @throws NoSuchElementException
   */
  public abstract IWebService createEnvironmentConfiguration(String name, WebServiceAuthentication authentication) throws PersistencyException,
          NoSuchElementException;

  /**
   * Find an existing environment configuration.
   * 
   * @param environmentName
   * @return the webservice environement configuration
   * @throws PersistencyException
   * @throws NoSuchElementException
   */
  abstract IWebService findEnvironmentConfiguration(String environmentName) throws PersistencyException,
          NoSuchElementException;

  /**
   * Deletes an environment configuration
   * 
   * @param environmentName
   * @throws PersistencyException
   */
  abstract void deleteEnvirommentConfiguration(String environmentName) throws PersistencyException;

  /**
   * Retrieve all environment configurations for this web service.
   * 
   * @return List of environment configurations.
   * @throws PersistencyException
   */
  abstract List<IWebService> getEnvironmentConfigurations() throws PersistencyException;

}
