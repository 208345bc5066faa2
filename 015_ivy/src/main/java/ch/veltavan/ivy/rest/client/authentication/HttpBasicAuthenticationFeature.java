package ch.veltavan.ivy.rest.client.authentication;

import ch.veltavan.api.PublicAPI;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * The HttpBasicAuthenticationFeature let you configure a REST-Client with Basic User Authentication.
 */
@PublicAPI
public class HttpBasicAuthenticationFeature implements Feature {
  /**
   * Represents the property name of the username.
   */
  public static final String USERNAME_PROPERTY_NAME = "username";

  /**
   * Represents the property name of the password.
   */
  public static final String PASSWORD_PROPERTY_NAME = "password";

  /**
   * Reads the credentials from the client configuration under "username" and "password" and
   * registers Jersey's basic authentication with them. A property value that is not a String fails
   * the cast with a ClassCastException.
   */
  public boolean configure(FeatureContext context) {
    String username = (String) context.getConfiguration().getProperty(USERNAME_PROPERTY_NAME);
    String password = (String) context.getConfiguration().getProperty(PASSWORD_PROPERTY_NAME);
    HttpAuthenticationFeature basicFeature = HttpAuthenticationFeature.basic(username, password);
    context.register(basicFeature);
    return true;
  }

  /**
   * Creates a new basic authentication feature that passes the given credentials to the server.
   * If they are not accepted by the server, provided credentials are forgotten.
   * 
   * @param username Credential source or {@code null} in case no basic authentication should be used.
   * @param password Credential source or {@code null} in case no basic authentication should be used.
   * @return Created authentication feature.
   */
  @PublicAPI
  public static Feature basic(final String username, final String password) {
    // Returns Jersey's feature directly. The credentials are fixed when this is called, unlike
    // configure, which reads them from the client configuration.
    return HttpAuthenticationFeature.basic(username, password);
  }
}
