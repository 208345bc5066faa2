/*
 * Describes, through public fields and Jackson annotations, the YAML configuration that an
 * eDirectory identity provider accepts; `NovellEDirectorySchemaContributor` hands this class over
 * as the schema for `security-idp-novell-edir.json`. Nested static classes follow the YAML
 * nesting: connection, binding, membership and user attribute sections, plus the top-level page
 * size and role map. Field names serve directly as YAML keys, except where `@JsonProperty` gives
 * an explicit key, as it does for the dotted JNDI environment names. The `defaultValue` entries
 * document defaults in the schema; Jackson itself does not assign them while reading.
 */
package ch.veltavan.ivy.security.identity.jndi.nds;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Examples;

import java.util.Map;

/**
 * Root of the schema; every public field becomes a top-level key, spelled exactly as the field is
 * named, for example `Connection` or `PageSize`.
 */
public class NovellEDirectorySchema {
  public ConnectionSchema Connection;
  public BindingSchema Binding;
  public MembershipSchema Membership;

  /**
   * A primitive `int`, so a missing key leaves it at 0 in Java; the 500 shown appears only in the
   * schema.
   */
  @JsonPropertyDescription("The number of objects the security system can read in one LDAP request")
  @JsonProperty(defaultValue = "500")
  public int PageSize;

  /**
   * Keys are role names inside the engine and values are LDAP distinguished names. In the example,
   * every user assigned to `cn=manager,ou=staff,dc=corp,dc=example` is added to `Manager`.
   */
  @JsonPropertyDescription(
      """
      Role mapping that is considered by the user synchronization.
      Users are added to the roles to which they are assigned in.

      The left side, e.g. Manager, specifies the unique name of the role defined in Axon Ivy.
      On the right side, e.g. cn=manager,ou=staff,dc=corp,dc=example the external name of the role is set.
      The synchronization adds all users to Manager respectively Employee that are assigned to cn=manager,ou=staff,dc=corp,dc=example
      respectively cn=employee,ou=staff,dc=corp,dc=example.""")
  @Examples({"Manager: cn=manager,ou=staff,dc=corp,dc=example", "Employee: cn=employee,ou=staff,dc=corp,dc=example"})
  public Map<String, String> Roles;

  /**
   * Names the LDAP attributes from which user fields are read; see `UserAttributeSchema`.
   */
  public UserAttributeSchema UserAttribute;

  /**
   * Everything needed to reach and bind to the directory: URL, credentials, pooling, SSL leniency,
   * retry policy and extra JNDI environment entries.
   */
  public static class ConnectionSchema {

    @JsonPropertyDescription(
        """
         Url to the Identity Provider
         - LDAP:  ldap://<hostname>:<port>   - port can be omitted if it is default port 389
         - LDAPS: ldaps://<hostname>:<port>  - port can be omitted if it is default port 636
        NOTE: security protocol needs to be set to "ssl" for LDAPS (Environment.java.naming.security.protocol, see below).""")
    @Examples({"ldap://localhost:389", "ldaps://localhost:636"})
    public String Url;

    /**
     * If this is left unset, the description makes the choice depend on whether `UserName` and
     * `Password` are set.
     */
    @JsonPropertyDescription(
        """
        provide a technical user for Ivy to access Identity Provider"
        none = no authentication (default if UserName/Password NOT configured)"
        simple = user name and password is used (default if UserName/Password is configured)""")
    public AuthKind AuthenticationKind;

    @JsonPropertyDescription(
        """
        User name to authenticate to the Identity Provider (java.naming.security.principal).
        Valid formats are...
        - LDAP Distinguished Name (RFC 4514) like cn=Administrator,dc=corp,dc=example
        - Directory user name like 'Administrator'""")
    public String UserName;

    @JsonPropertyDescription("Password to authenticate (java.naming.security.credentials)")
    public String Password;

    /**
     * A `Boolean` wrapper rather than `boolean`, so an absent key stays null and can be told apart
     * from an explicit false.
     */
    @JsonPropertyDescription(
        """
        Use a connection pool to store established LDAP connections?
        This can speed up access to the Identity Provider since the connections are established once and re-used instead of established, used, closed.
        N.B. Further configuration options for the pool have to be set in jvm.options.
        The settings are documented in https://docs.oracle.com/javase/jndi/tutorial/ldap/connect/config.html""")
    public Boolean UseLdapConnectionPool;

    /**
     * Also a wrapper type, so "not configured" is kept separate from false.
     */
    @JsonPropertyDescription(
        """
        Are insecure SSL connections allowed(no server certificate verification)?

        NOTE: Setting EnableInsecureSSL to true will turn off server certificate verification.
        Whenever possible the LDAP server certificate (or its root certificate) should be added to the Ivy Engine trust store.
        See SSL.Client.TrustStore in the @engine.guide.url@/configuration/files/ivy-yaml.html on how to configure the engine truststore.
        """)
    public Boolean EnableInsecureSSL;

    /**
     * The constants are lowercase because Jackson matches enum values by constant name, so the
     * YAML must contain exactly `none` or `simple`.
     */
    public static enum AuthKind {
      none, simple;
    }

    /**
     * The retry policy after a failed call. With the schema defaults of Count 3 and Delay 500, the
     * delay doubles each time, giving waits of 500, 1000 and 2000 ms.
     */
    public RetrySchema Retry;

    public static class RetrySchema {
      @JsonPropertyDescription("After a failure, how many times shall a call be retried?")
      @JsonProperty(defaultValue = "3")
      public int Count;

      @JsonPropertyDescription(
          """
          Delay in milliseconds before the next retry call, after a failure.
          With each retry the delay time doubles.""")
      @JsonProperty(defaultValue = "500")
      public int Delay;
    }

    @JsonPropertyDescription("Here you can configure additional environment properties for the LDAP context.")
    public EnvironmentSchema Environment;

    /**
     * Besides the listed keys, other JNDI environment entries are allowed here. The fields below
     * only supply descriptions, defaults and examples for common ones.
     */
    @AdditionalProperties
    public static class EnvironmentSchema {

      @JsonPropertyDescription(
          """
          How to handle LDAP aliases.
          https://docs.oracle.com/javase/jndi/tutorial/ldap/misc/aliases.html""")
      @JsonProperty(value = "java.naming.ldap.derefAliases", defaultValue = "always")
      public Deref derefAliases;

      /**
       * Lowercase constants so that they match the JNDI `derefAliases` values exactly as written
       * in YAML.
       */
      public static enum Deref {
        always, never, finding, searching
      }

      @JsonPropertyDescription(
          """
          Specifies connection security.
          If this property is unspecified, the behavior is determined by the service provider.
          https://docs.oracle.com/javase/jndi/tutorial/ldap/security/ssl.html""")
      @JsonProperty("java.naming.security.protocol")
      @Examples({"", "ssl"})
      public String protocol;

      @JsonPropertyDescription(
          """
          Specify how referrals received from the Identity Provider are to be processed.
          https://docs.oracle.com/javase/jndi/tutorial/ldap/referral/index.html

          - follow: is the default setting, but may cause slow reading from the Identity Provider
          - ignore: does not follow the referral
          - throw: throws an error if a referral is found. It is intended mostly for identifying and debugging LDAP problems.""")
      @JsonProperty(value = "java.naming.referral", defaultValue = "follow")
      @Examples({"follow", "ignore", "throw"})
      public String referal;

      /**
       * Lists attributes that JNDI returns as byte arrays rather than strings. The default `guid`
       * pairs with the default user Id attribute `GUID`; LDAP attribute names ignore case.
       */
      @JsonPropertyDescription("LDAP Attributes binary ")
      @JsonProperty(value = "java.naming.ldap.attributes.binary", defaultValue = "guid")
      public String binary;
    }
  }

  /**
   * Limits which directory entries are imported. The search base, the optional group and the
   * filter work together to narrow the result.
   */
  public static class BindingSchema {

    @JsonPropertyDescription(
        """
        Default Context to import from.
        The security system only sees and can import objects below the default context.
        If you want to see and import all users of an Identity Provider, then set the default context to the root object/domain.
        If you want to import only users from a certain department or location, then you can set the default context to
        the appropriate organization unit or location.
        See also EverybodyUserGroupName and UserFilter to control/filter the users that are imported.
        Format = LDAP Distinguished Name (RFC 4514) like dc=corp,dc=example or ou=staff,dc=corp,dc=example""")
    public String DefaultContext;

    @JsonPropertyDescription(
        """
        If configured, the security system imports only the users that are members of this user group.
        See also DefaultContext and UserFilter to control/filter the users that are imported.
        Format = LDAP Distinguished Name (RFC 4514) of a user group like cn=AppUser,ou=staff,dc=corp,dc=example""")
    public String ImportUsersOfGroup;

    /**
     * An RFC 4515 filter; by default only entries with object class `inetOrgPerson` are treated as
     * users.
     */
    @JsonPropertyDescription(
        """
        The security system only imports users that match the given filter.
        See also DefaultContext and EverybodyUserGroupName to control/filter the users that are imported.
        Format = LDAP Search Filter (RFC 4515)""")
    @JsonProperty(defaultValue = "objectClass=inetOrgPerson")
    public String UserFilter;
  }

  /**
   * Each value is the name of an LDAP attribute to read, not a value itself; the defaults fit
   * eDirectory attribute names.
   */
  public static class UserAttributeSchema {
    /**
     * Must stay stable when a user is renamed, because synchronization uses it to recognise the
     * same user under a new name.
     */
    @JsonPropertyDescription(
        """
        The LDAP attribute that stores the unique identifier of a user.
        This identifier is used during synchronization to identify a renamed user""")
    @JsonProperty(defaultValue = "GUID")
    public String Id;

    @JsonPropertyDescription("The LDAP attribute that stores the name of a user")
    @JsonProperty(defaultValue = "uid")
    public String Name;

    @JsonPropertyDescription("The LDAP attribute that stores the full name of a user")
    @JsonProperty(defaultValue = "fullName")
    public String FullName;

    @JsonPropertyDescription("The LDAP attribute that stores the mail address of a user")
    @JsonProperty(defaultValue = "mail")
    public String EMail;

    /**
     * Has no schema default, unlike the other attribute names in this section.
     */
    @JsonPropertyDescription("The LDAP attribute that stores the language of a user")
    public String Language;

    /**
     * Keys become user property names and values are LDAP attribute names; with `phoneNumber:
     * phone`, the user's `phone` attribute is exposed as property `phoneNumber`.
     */
    @JsonPropertyDescription(
        """
        Here, you can specify a list of additional LDAP attributes that are imported and available as user properties (IUser.getProperty)

        Maps a user property to an LDAP attribute
        In the example below 'phoneNumber' is the name of the user property.
        The value of the property is imported from the LDAP attribute 'phone' of the user.""")
    @Examples("phoneNumber: phone")
    public Map<String, String> Properties;
  }

  /**
   * Describes how group membership is read, from the user side, from the group side, or by
   * following nested groups.
   */
  public static class MembershipSchema {

    @JsonPropertyDescription(
        """
        The LDAP attribute that stores the groups a user is a member of, i.e.
        the LDAP object of a user contains one of these attributes for each group the user is a member of.""")
    @JsonProperty(defaultValue = "groupMembership")
    public String UserMemberOfAttribute;

    /**
     * A primitive `boolean`, so a missing key leaves false in Java; the true default appears only
     * in the schema.
     */
    @JsonPropertyDescription(
        """
        Can the security system use the LDAP attribute configured in UserMemberOfAttribute (memberOf, groupMembership) to import user role membership?
        Sometimes, this LDAP attribute is not available because of security concerns.
        If you set this to false, then the security system will import the user role membership with an alternative but slower mechanism.""")
    @JsonProperty(defaultValue = "true")
    public boolean UserMemberOfLookupAllowed;

    /**
     * The same default attribute as `UserMemberOfAttribute`, applied here to group objects to find
     * their parent groups.
     */
    @JsonPropertyDescription(
        """
        The LDAP attribute that stores the groups a group is a member of, i.e.
        the LDAP object of a group contains one of these attributes for each group that the group is a member of.""")
    @JsonProperty(defaultValue = "groupMembership")
    public String UserGroupMemberOfAttribute;

    /**
     * Read from the group side, the reverse of the member-of attributes above.
     */
    @JsonPropertyDescription("The LDAP attribute that stores the members (user, groups) of a group")
    @JsonProperty(defaultValue = "uniqueMember")
    public String UserGroupMembersAttribute;

    /**
     * Enum values are matched by constant name, so the YAML must use the uppercase spelling, such
     * as `DIRECT` or `TRAVERSE`.
     */
    @JsonPropertyDescription(
        """
        This property defines how the synchronization find all users that are a member of a user group.
        The default should be fine for most situations.
        Only if you have strict security settings in your directory, you may need to switch to TRAVERSE.
        The setting TRAVERSE has a big impact on your synchronization speed if you use 'ImportUsersOfGroup'.""")
    @JsonProperty(defaultValue = "DIRECT")
    public Lookup NestedGroupsLookup;

    public enum Lookup {
      MATCHING_RULE, DIRECT, TRAVERSE
    }
  }
}
