package ch.veltavan.ivy.rest.client.authentication;

import ch.veltavan.api.PublicAPI;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * This HttpBasicOrDigestAuthenticationFeature let you configure a REST-Client with Basic or Digest User Authentication.
 */
@PublicAPI
public class HttpBasicOrDigestAuthenticationFeature implements Feature {

  /**
   * Represents the property name of the username.
   */
  public static final String USERNAME_PROPERTY_NAME = "username";

  /**
   * Represents the property name of the password.
   */
  public static final String PASSWORD_PROPERTY_NAME = "password";

  /**
   * This uses the same property lookup as the basic feature. It registers Jersey's universal
   * feature, which chooses basic or digest from the scheme the server's challenge asks for.
   */
  public boolean configure(FeatureContext context) {
    String username = (String) context.getConfiguration().getProperty(USERNAME_PROPERTY_NAME);
    String password = (String) context.getConfiguration().getProperty(PASSWORD_PROPERTY_NAME);
    HttpAuthenticationFeature universalFeature = HttpAuthenticationFeature.universal(username, password);
    context.register(universalFeature);
    return true;
  }

}
