package ch.veltavan.ivy.rest.client.authentication;

import ch.veltavan.api.PublicAPI;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * This HttpDigestAuthenticationFeature let you configure a REST-Client with Digest User Authentication.
 */
@PublicAPI
public class HttpDigestAuthenticationFeature implements Feature {
  /**
   * Represents the property name of the username.
   */
  public static final String USERNAME_PROPERTY_NAME = "username";

  /**
   * Represents the property name of the password.
   */
  public static final String PASSWORD_PROPERTY_NAME = "password";


  /**
   * This uses the same lookup of "username" and "password" as the other features, but registers
   * Jersey's digest authentication. A value that is not a String fails the cast.
   */
  public boolean configure(FeatureContext context) {
    String username = (String) context.getConfiguration().getProperty(USERNAME_PROPERTY_NAME);
    String password = (String) context.getConfiguration().getProperty(PASSWORD_PROPERTY_NAME);
    HttpAuthenticationFeature digestFeature = HttpAuthenticationFeature.digest(username, password);
    context.register(digestFeature);
    return true;
  }

}
