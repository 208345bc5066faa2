/*
 * Describes the YAML configuration of the Active Directory provider as annotated public fields:
 * connection, binding, membership lookup, role mapping, paging and user attribute mapping. Jackson
 * binds each YAML key to the field of the same name, or to the name given by a @JsonProperty
 * value. The descriptions, defaults and examples are metadata for the schema that the schema
 * contributor registers. Jackson does not write defaultValue into a field when reading, so an
 * absent key leaves the Java default: null for references, false for booleans, 0 for ints.
 */
package ch.veltavan.ivy.security.identity.jndi.ads;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Examples;

import java.util.Map;

/**
 * Nested enums here are declared public static although nested enums are implicitly static; this
 * silences the inspection that flags the redundant modifier.
 */
@SuppressWarnings("UnnecessaryModifier")
public class MicrosoftActiveDirectorySchema
{

  /**
   * Each top-level field name is the YAML section key, so renaming a field renames the key and
   * existing configuration files would no longer bind to it.
   */
  public ConnectionSchema Connection;
  public
  BindingSchema Binding;

  public MembershipSchema Membership;

  /**
   * Names the LDAP attributes and strategy used to resolve which groups a user or group belongs to
   * and which members a group has.
   */
  public static class MembershipSchema
  {
    @JsonPropertyDescription("The LDAP attribute that stores the groups a user is a member of, i.e.\n"
            + "the LDAP object of a user contains one of these attributes for each group the user is a member of.")
    @JsonProperty(defaultValue = "memberOf")
    public
    String UserMemberOfAttribute;

    @JsonPropertyDescription("Can the security system use the LDAP attribute configured in UserMemberOfAttribute (memberOf, groupMembership) to import user role membership?\n"
            + "Sometimes, this LDAP attribute is not available because of security concerns.\n"
            + "If you set this to false, then the security system will import the user role membership with an alternative but slower mechanism.")
    @JsonProperty(defaultValue = "true")
    public
    boolean UserMemberOfLookupAllowed;

    @JsonPropertyDescription("The LDAP attribute that stores the groups a group is a member of, i.e.\n"
            + "the LDAP object of a group contains one of these attributes for each group that the group is a member of.")
    @JsonProperty(defaultValue = "memberOf")
    public
    String UserGroupMemberOfAttribute;

    @JsonPropertyDescription("The LDAP attribute that stores the members (user, groups) of a group")
    @JsonProperty(defaultValue = "member")
    public
    String UserGroupMembersAttribute;

    /**
     * The enum is matched by constant name, so the YAML value must be spelled exactly
     * MATCHING_RULE, DIRECT or TRAVERSE.
     */
    @JsonPropertyDescription("This property defines how the synchronization find all users that are a member of a user group.\n"
            + "The default should be fine for most situations.\n"
            + "Only if you have strict security settings in your directory, you may need to switch to TRAVERSE.\n"
            + "The setting TRAVERSE has a big impact on your synchronization speed if you use 'ImportUsersOfGroup'.")
    @JsonProperty(defaultValue = "MATCHING_RULE")
    public
    Lookup NestedGroupsLookup;

    public enum Lookup
    {
      MATCHING_RULE, DIRECT, TRAVERSE
    }
  }

  /**
   * Being a map, each Ivy role name can appear only once, while several roles may point to the
   * same external distinguished name.
   */
  @JsonPropertyDescription("Role mapping that is considered by the user synchronization.\n"
          + "Users are added to the roles to which they are assigned in.\n"
          + "\n"
          + "The left side, e.g. Manager, specifies the unique name of the role defined in Axon Ivy.\n"
          + "On the right side, e.g. cn=manager,ou=veltavan,dc=axonivy,dc=com the external name of the role is set.\n"
          + "The synchronization adds all users to Manager respectively Employee that are assigned to cn=manager,ou=veltavan,dc=axonivy,dc=com\n"
          + "respectively cn=employee,ou=veltavan,dc=axonivy,dc=com.")
  @Examples({ "Manager: cn=manager,ou=veltavan,dc=axonivy,dc=com",
          "Employee: cn=employee,ou=veltavan,dc=axonivy,dc=com" })
  public
  Map<String, String> Roles;

  /**
   * Governs paging of directory reads: a larger value means fewer requests per import but larger
   * responses from the server.
   */
  @JsonPropertyDescription("The number of objects the security system can read in one LDAP request")
  @JsonProperty(defaultValue = "500") 
  public
  int PageSize;

  public UserAttributeSchema UserAttribute;

  /**
   * Each String names the LDAP attribute whose value fills the matching Ivy user field; Language
   * is the only one of the five plain attributes that declares no default.
   */
  public static class UserAttributeSchema
  {
    @JsonPropertyDescription("The LDAP attribute that stores the unique identifier of a user.\n"
            + "This identifier is used during synchronization to identify a renamed user")
    @JsonProperty(defaultValue = "objectGUID")
    public
    String Id;

    @JsonPropertyDescription("The LDAP attribute that stores the name of a user")
    @JsonProperty(defaultValue = "sAMAccountName")
    public
    String Name;

    @JsonPropertyDescription("The LDAP attribute that stores the full name of a user")
    @JsonProperty(defaultValue = "displayName")
    public
    String FullName;

    @JsonPropertyDescription("The LDAP attribute that stores the mail address of a user")
    @JsonProperty(defaultValue = "mail")
    public
    String EMail;

    @JsonPropertyDescription("The LDAP attribute that stores the language of a user")
    public
    String Language;

    /**
     * Keys are Ivy user property names and values are LDAP attribute names, so one LDAP attribute
     * can feed several properties but each property name maps to a single attribute.
     */
    @JsonPropertyDescription("Here, you can specify a list of additional LDAP attributes that are imported and available as user properties (IUser.getProperty)\n"
            + "\n"
            + "Maps a user property to an LDAP attribute\n"
            + "In the example below 'phoneNumber' is the name of the user property." + "\n"
            + "The value of the property is imported from the LDAP attribute 'phone' of the user.")
    @Examples(value = "phoneNumber: phone")
    public
    Map<String, String> Properties;
  }

  /**
   * The three settings narrow the imported users together: only objects below DefaultContext,
   * matching UserFilter and, when set, members of ImportUsersOfGroup.
   */
  public static class BindingSchema
  {
    @JsonPropertyDescription("Default Context to import from.\n"
            + "The security system only sees and can import objects below the default context.\n"
            + "If you want to see and import all users of an Identity Provider, then set the default context to the root object/domain.\n"
            + "If you want to import only users from a certain department or location, then you can set the default context to\n"
            + "the appropriate organization unit or location.\n"
            + "See also EverybodyUserGroupName and UserFilter to control/filter the users that are imported.\n"
            + "Format = LDAP Distinguished Name (RFC 4514) like dc=axonivy,dc=com or ou=veltavan,dc=axonivy,dc=com")
    public
    String DefaultContext;

    @JsonPropertyDescription("If configured, the security system imports only the users that are members of this user group.\n"
            + "See also DefaultContext and UserFilter to control/filter the users that are imported.\n"
            + "Format = LDAP Distinguished Name (RFC 4514) of a user group like cn=AxonIvyUser,ou=veltavan,dc=axonivy,dc=com")
    public
    String ImportUsersOfGroup;

    @JsonPropertyDescription("The security system only imports users that match the given filter.\n"
            + "See also DefaultContext and EverybodyUserGroupName to control/filter the users that are imported.\n"
            + "Format = LDAP Search Filter (RFC 4515)")
    @JsonProperty(defaultValue = "(&(objectClass=user)(!(objectClass=computer)))")
    public
    String UserFilter;
  }

  /**
   * Connection settings for reaching the directory; the Boolean and enum fields are references, so
   * an absent key leaves them null, which stays distinct from an explicit false or none.
   */
  public static class ConnectionSchema
  {
    @JsonPropertyDescription(" Url to the Identity Provider\n"
            + " - LDAP:  ldap://<hostname>:<port>   - port can be omitted if it is default port 389\n"
            + " - LDAPS: ldaps://<hostname>:<port>  - port can be omitted if it is default port 636\n"
            + "NOTE: security protocol needs to be set to \"ssl\" for LDAPS (Environment.java.naming.security.protocol, see below).")
    @Examples({ "ldap://localhost:389", "ldaps://localhost:636" })
    public
    String Url;

    /**
     * Has no schema default, since the description makes the effective kind depend on whether
     * UserName and Password are configured.
     */
    @JsonPropertyDescription("provide a technical user for Ivy to access AD\"\n"
            + "" + "none = no authentication (default if UserName/Password NOT configured)\"\n"
            + "simple = user name and password is used (default if UserName/Password is configured)")
    public
    AuthKind AuthenticationKind;

    @JsonPropertyDescription("User name to authenticate to the Identity Provider (java.naming.security.principal).\n"
            + "Valid formats are...\n"
            + "- LDAP Distinguished Name (RFC 4514) like cn=Administrator,dc=axonivy,dc=com\n"
            + "- Active Directory user name like Administrator" )
    public
    String UserName;

    @JsonPropertyDescription("Password to authenticate (java.naming.security.credentials)")
    public
    String Password;

    /**
     * A Boolean wrapper rather than boolean, so leaving the key out is distinguishable from
     * setting it to false.
     */
    @JsonPropertyDescription("Use a connection pool to store established LDAP connections?\n"
            + "This can speed up access to the AD since the connections are established once and re-used instead of established, used, closed.\n"
            + "N.B. Further configuration options for the pool have to be set in jvm.options.\n"
            + "The settings are documented in https://docs.oracle.com/javase/jndi/tutorial/ldap/connect/config.html")
    public
    Boolean UseLdapConnectionPool;

    @JsonPropertyDescription("Are insecure SSL connections allowed(no server certificate verification)?\n"
            + "\n"
            + "NOTE: Setting EnableInsecureSSL to true will turn off server certificate verification.\n"
            + "Whenever possible the LDAP server certificate (or its root certificate) should be added to the Ivy Engine trust store.\n"
            + "See SSL.Client.TrustStore in the @engine.guide.url@/configuration/files/ivy-yaml.html on how to configure the engine truststore.\n" )
    public
    Boolean EnableInsecureSSL;

    public RetrySchema Retry;

    @JsonPropertyDescription("Here you can configure additional environment properties for the LDAP context.")
    public EnvironmentSchema Environment;

    /**
     * The lowercase constant names are the literal YAML values none and simple.
     */
    public static enum AuthKind
    {
      none, simple
    }

    @AdditionalProperties
    public static class EnvironmentSchema
    {
      /**
       * The dotted JNDI property name is given as the JSON key because it is not a valid Java
       * identifier.
       */
      @JsonProperty(value = "java.naming.ldap.derefAliases", defaultValue = "always")
      @JsonPropertyDescription("How to handle LDAP aliases.\n"
              + "https://docs.oracle.com/javase/jndi/tutorial/ldap/misc/aliases.html")
      public Deref derefAliases;
      /**
       * Lowercase constants match the values written into the java.naming.ldap.derefAliases
       * property.
       */
      public static enum Deref
      {
        always, never, finding, searching
      }

      /**
       * Kept as a free String rather than an enum, so any value the service provider accepts
       * passes; ldaps URLs need "ssl" here, as the Url description notes.
       */
      @JsonProperty(value = "java.naming.security.protocol")
      @JsonPropertyDescription("Specifies connection security.\n"
              + "If this property is unspecified, the behavior is determined by the service provider.\n"
              + "https://docs.oracle.com/javase/jndi/tutorial/ldap/security/ssl.html")
      @Examples( { "", "ssl" })
      public String protocol;

      /**
       * Also a plain String: follow, ignore and throw appear only as examples, so the schema does
       * not restrict the value to them.
       */
      @JsonProperty(value = "java.naming.referral", defaultValue = "follow")
      @JsonPropertyDescription("Specify how referrals received from the Identity Provider are to be processed.\n"
              + "https://docs.oracle.com/javase/jndi/tutorial/ldap/referral/index.html\n"
              + "\n"
              + "- follow: is the default setting, but may cause slow reading from the AD\n"
              + "- ignore: does not follow the referral\n"
              + "- throw: throws an error if a referral is found. It is intended mostly for identifying and debugging LDAP problems.")
      @Examples( { "follow", "ignore", "throw" })
      public String referal;
    }

    /**
     * With the defaults Count 3 and Delay 500 and the doubling described below, the waits are 500,
     * 1000 and 2000 ms, 3500 ms in total, before the last retry fails.
     */
    public static class RetrySchema
    {
      @JsonProperty(defaultValue = "3")
      @JsonPropertyDescription("After a failure, how many times shall a call be retried?")
      public int Count;

      @JsonProperty(defaultValue = "500")
      @JsonPropertyDescription("Delay in milliseconds before the next retry call, after a failure.\n"
              + "With each retry the delay time doubles.")
      public int Delay;
    }
  }
}
