/*
 * Holds the property keys under which the LDAP identity configuration stores its settings, the
 * nested group lookup modes, and an ordered set of keys. The Connection.Environment. prefix marks
 * keys whose remainder is a JNDI environment property name, such as the dereference-aliases,
 * security protocol, referral and binary-attribute properties. JNDI_PROPERTIES.ALL is filled once,
 * when that nested class is first initialized.
 */
package ch.veltavan.ivy.security.identity.jndi;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.Context;

public interface IJndiSecuritySystemConstants {

  String CONNECTION_URL = "Connection.Url";
  String CONNECTION_AUTHENTICATION_KIND = "Connection.AuthenticationKind";
  String CONNECTION_USER_NAME = "Connection.UserName";
  String CONNECTION_PASSWORD = "Connection.Password";
  String CONNECTION_USE_LDAP_CONNECTION_POOL = "Connection.UseLdapConnectionPool";
  String CONNECTION_ENABLE_INSECURE_SSL = "Connection.EnableInsecureSSL";
  /**
   * The keys below are built by appending a JNDI property name to this prefix;
   * Context.SECURITY_PROTOCOL, for example, gives
   * 'Connection.Environment.java.naming.security.protocol'.
   */
  String CONNECTION_ENVIRONMENT_PREFIX = "Connection.Environment.";
  String CONNECTION_ENVIRONMENT_DEREF_ALIASES = CONNECTION_ENVIRONMENT_PREFIX + "java.naming.ldap.derefAliases";
  String CONNECTION_ENVIRONMENT_SECURITY_PROTOCOL = CONNECTION_ENVIRONMENT_PREFIX + Context.SECURITY_PROTOCOL;
  String CONNECTION_ENVIRONMENT_REFFERAL = CONNECTION_ENVIRONMENT_PREFIX + Context.REFERRAL;
  String CONNECTION_ENVIRONMENT_ATTRIBUTES_BINARY = CONNECTION_ENVIRONMENT_PREFIX
          + "java.naming.ldap.attributes.binary";

  String CONNECTION_RETRY_COUNT = "Connection.Retry.Count";
  String CONNECTION_RETRY_DELAY = "Connection.Retry.Delay";

  String BINDING_DEFAULT_CONTEXT = "Binding.DefaultContext";
  String BINDING_IMPORT_USERS_OF_GROUP = "Binding.ImportUsersOfGroup";
  String BINDING_USER_FILTER = "Binding.UserFilter";

  String USER_ATTRIBUTE_ID = "UserAttribute.Id";
  String USER_ATTRIBUTE_NAME = "UserAttribute.Name";
  String USER_ATTRIBUTE_FULL_NAME = "UserAttribute.FullName";
  String USER_ATTRIBUTE_EMAIL = "UserAttribute.EMail";
  String USER_ATTRIBUTE_LANGUAGE = "UserAttribute.Language";

  String MEMBERSHIP_USER_MEMBER_OF_GROUP = "Membership.UserMemberOfAttribute";
  String MEMBERSHIP_USER_MEMBER_OF_LOOKUP_ALLOWED = "Membership.UserMemberOfLookupAllowed";
  String MEMBERSHIP_USER_GROUP_MEMBER_OF_GROUP = "Membership.UserGroupMemberOfAttribute";
  String MEMBERSHIP_USER_GROUP_MEMBERS = "Membership.UserGroupMembersAttribute";
  String MEMBERSHIP_NESTED_GROUPS_LOOKUP = "Membership.NestedGroupsLookup";

  String PAGE_SIZE = "PageSize";

  /**
   * Whether the JNDI Security System is allowed to write to it ({@code true}) or not ({@code false}).
   *
   * @deprecated obsolete
   */
  @Deprecated(forRemoval = true)
  String ALLOW_WRITING_TO_JNDI_SECURITY_SYSTEM = "AllowWritingToSecuritySystem";

  enum NestedGroupLookup {
    MATCHING_RULE, DIRECT, TRAVERSE;
  }

  /**
   * Public, mutable set holding only the keys added in its static block; the retry, environment,
   * insecure-SSL and user id keys, among others, are not in it.
   */
  final class JNDI_PROPERTIES {
    /**
     * LinkedHashSet iterates in the order of the add calls and keeps a key only once if it is
     * added again.
     */
    public static final Set<String> ALL = new LinkedHashSet<>();

    static {
      ALL.add(CONNECTION_URL);
      ALL.add(CONNECTION_AUTHENTICATION_KIND);
      ALL.add(CONNECTION_USER_NAME);
      ALL.add(CONNECTION_PASSWORD);
      ALL.add(CONNECTION_USE_LDAP_CONNECTION_POOL);
      ALL.add(BINDING_DEFAULT_CONTEXT);
      ALL.add(BINDING_IMPORT_USERS_OF_GROUP);
      ALL.add(BINDING_USER_FILTER);
      ALL.add(USER_ATTRIBUTE_NAME);
      ALL.add(USER_ATTRIBUTE_FULL_NAME);
      ALL.add(USER_ATTRIBUTE_EMAIL);
      ALL.add(USER_ATTRIBUTE_LANGUAGE);
      ALL.add(MEMBERSHIP_USER_GROUP_MEMBER_OF_GROUP);
      ALL.add(MEMBERSHIP_USER_MEMBER_OF_LOOKUP_ALLOWED);
      ALL.add(MEMBERSHIP_USER_GROUP_MEMBERS);
      ALL.add(MEMBERSHIP_USER_MEMBER_OF_GROUP);
      ALL.add(MEMBERSHIP_NESTED_GROUPS_LOOKUP);
      ALL.add(PAGE_SIZE);
    }
  }

}
