/*
 * Describes the YAML shape of this identity provider's settings, from which a JSON schema is
 * produced. There are three required credentials, an optional group filter, a role map, user
 * attribute mappings and forward proxy settings. The Jackson annotations give each property its
 * description and required flag, and Examples lists sample values. The public field names serve as
 * the property names, so renaming a field changes the key the configuration must use.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.config;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.Examples;

import java.util.Map;

public class EntraIdIdpSchema
{
  @JsonPropertyDescription("Microsoft Entra ID Tenant ID")
  @JsonProperty(required = true)
  public String TenantId;

  @JsonPropertyDescription("Client ID provided by Microsoft Entra ID when registering the application")
  @JsonProperty(required = true)
  public String ClientId;

  @JsonPropertyDescription("Client key provided by Microsoft Entra ID when registering the application")
  @JsonProperty(required = true)
  public String ClientSecret;

  @JsonPropertyDescription("Object ID of a group which users needs to belong to")
  public String GroupFilter;

  /**
   * Each key is a role name on the platform side and each value is an Entra ID group object ID. A
   * user assigned to that ID is added to the role, so one group can feed several roles.
   */
  @JsonPropertyDescription("Role mapping that is considered by the user synchronization.\n"
          + "Users are added to the roles to which they are assigned in.\n"
          + "The left side, e.g. Manager, specifies the unique name of the role defined in Axon Ivy.\n"
          + "On the right side, e.g. 208e37b6-f34c-4026-bae5-c3aa40bec705, the UUID of the role in Microsoft Entra ID.\n"
          + "The synchronization adds all users to Manager that are assigned to 208e37b6-f34c-4026-bae5-c3aa40bec705\n"
          + "[keyvalue:Ivy Role,Microsoft Entra ID Group GUID]")
  @Examples("Manager: 208e37b6-f34c-4026-bae5-c3aa40bec705")
  public Map<String, String> Roles;

  public UserAttributeSchema UserAttribute;

  public ProxySchema Proxy;

  /**
   * Nested under UserAttribute. FullName and Language take attribute names, and FullName may join
   * several names with spaces. Properties maps user property names to Entra ID attribute names.
   */
  public static class UserAttributeSchema {

    @JsonPropertyDescription("Microsoft Entra ID property which will be mapped to the Ivy User FullName.\n"
            + "You also can concatenate multiple Microsoft Entra ID properties here, like \"surname givename\".\n"
            + "Attributes are described here: https://learn.microsoft.com/en-us/graph/api/resources/user?view=graph-rest-1.0")
    @Examples({"displayName", "givenName", "givenName surname"})
    public String FullName;

    /**
     * The single-space example is a real value, not a placeholder: per the description it switches
     * off language synchronization rather than mapping an attribute.
     */
    @JsonPropertyDescription("Microsoft Entra ID property which will be mapped to the Ivy User Language.\n"
            + "One single space will disable the synchronization of the language.")
    @Examples({"preferredLanguage", " "})
    public String Language;

    @JsonPropertyDescription("User property mapping of Microsoft Entra ID attributes that are imported and available as user properties (IUser.getProperty).\n"
            + "The left side, e.g. phone, specifies the unique name of the user property in Axon Ivy.\n"
            + "On the right side, e.g. mobilePhone, the name of the attribute of a user in Microsoft Entra ID. All available\n"
            + "attributes are described here: https://learn.microsoft.com/en-us/graph/api/resources/user?view=graph-rest-1.0\n"
            + "[keyvalue:User Property,Microsoft Entra ID Property]")
    @Examples("phoneNumber: mobilePhone")
    public Map<String, String> Properties;
  }

  /**
   * Nested under Proxy. None of its three values is marked required, so a configuration may leave
   * the whole block out.
   */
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
