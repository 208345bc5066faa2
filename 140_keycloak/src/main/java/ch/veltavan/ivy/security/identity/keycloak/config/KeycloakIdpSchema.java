/*
 * Declares the Keycloak identity-provider configuration as public fields whose Jackson and schema
 * annotations supply required flags, descriptions and examples. Field names are capitalized
 * because they are the configuration keys themselves, the same names KeycloakConfig reads. The
 * nested ProxySchema is reached in KeycloakConfig through dotted keys such as Proxy.Url. Fields
 * without required = true, like BackendUrl, Roles and the two nested sections, may be left out.
 */
package ch.veltavan.ivy.security.identity.keycloak.config;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.Examples;

import java.util.Map;

public class KeycloakIdpSchema {

  @JsonPropertyDescription("""
  Keycloak URL is used to redirect the user to the login page.""")
  @JsonProperty(required = true)
  public String Url;

  /**
   * Optional because KeycloakConfig.backendUrl returns Url whenever this is null or blank, so
   * users can be synchronized over a different address than the one used for browser login.
   */
  @JsonPropertyDescription("Keycloak backend URL is used to synchronize the users. If not set fallback to Url.")
  @JsonProperty
  public String BackendUrl;

  @JsonPropertyDescription("Keycloak realm")
  @JsonProperty(required = true)
  public String Realm;

  @JsonPropertyDescription("Client ID provided by Keycloak when registering the application")
  @JsonProperty(required = true)
  public String ClientId;

  @JsonPropertyDescription("Client key provided by Keycloak when registering the application")
  @JsonProperty(required = true)
  public String ClientSecret;

  /**
   * Keys are Ivy role names and values Keycloak group IDs; the user reader matches each group id
   * of a user against this kind of mapping and ignores groups that have no entry.
   */
  @JsonPropertyDescription("""
  Role mapping that is considered by the user synchronization.
  Users are added to the roles to which they are assigned.
  The left side, e.g. Manager, specifies the unique name of the role defined in Axon Ivy.
  On the right side, e.g. 208e37b6-f34c-4026-bae5-c3aa40bec705, the UUID of the role in Keycloak.
  The synchronization adds all users to Manager that are assigned to 208e37b6-f34c-4026-bae5-c3aa40bec705
  [keyvalue:Ivy Role,Keycloak Group ID]""")
  @Examples("Manager: 208e37b6-f34c-4026-bae5-c3aa40bec705")
  public Map<String, String> Roles;

  public UserAttributeSchema UserAttribute;

  public ProxySchema Proxy;

  public static class UserAttributeSchema {
    /**
     * Keycloak stores attributes as lists of values, and the user reader copies only the first
     * value of a matched attribute into the user property.
     */
    @JsonPropertyDescription("""
      User property mapping of Keycloak attributes that are imported and available as user properties (IUser.getProperty).
      The left side, e.g. phone, specifies the unique name of the user property in Axon Ivy.
      On the right side, e.g. mobilePhone, the name of the attribute of a user in Keycloak
      [keyvalue:User Property,Keycloak Attribute Name]""")
    @Examples("phoneNumber: mobilePhone")
    public Map<String, String> Properties;
  }

  public static class ProxySchema {
    @JsonPropertyDescription("Url of the forward proxy")
    @Examples("https://myproxy.com")
    public String Url;

    @JsonPropertyDescription("Username to authenticate against the forward proxy ")
    @Examples("proxyUser")
    public String UserName;

    @JsonPropertyDescription("Password to authenticate against the forward proxy")
    @Examples("proxyPassword")
    @Password
    public String Password;
  }
}
