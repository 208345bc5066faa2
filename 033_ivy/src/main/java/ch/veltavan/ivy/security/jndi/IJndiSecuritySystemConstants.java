/*
 * Declares the configuration property keys for the directory-based security system as string
 * constants. Interface fields are implicitly public static final, so every constant here behaves
 * the same whether or not it is written with public or static. Most keys are complete names, but
 * two end with a dot and act as prefixes to which a further key part is appended.
 */
package ch.veltavan.ivy.security.jndi;

public interface IJndiSecuritySystemConstants
{
  final String JNDI_UPDATE_TIME_PROPERTY_NAME = "JndiAuthenticationAndAuthorization.UpdateTime";

  final String JNDI_USER_NAME_JNDI_ATTRIBUTE_PROPERTY_NAME = "JndiAAA.UserNameJndiAttribute";

  final String JNDI_USER_FULL_NAME_JNDI_ATTRIBUTE_PROPERTY_NAME = "JndiAAA.UserFullNameJndiAttribute";
  
  final String JNDI_USER_EMAIL_JNDI_ATTRIBUTE_PROPERTY_NAME = "JndiAAA.UserEMailJndiAttribute";

  final String JNDI_USER_EMAIL_LANGUAGE_JNDI_ATTRIBUTE_PROPERTY_NAME = "JndiAAA.UserLanguageJndiAttribute";

  final String JNDI_USER_PASSWORD_JNDI_ATTRIBUTE_PROPERTY_NAME = "JndiAAA.UserPasswordJndiAttribute";

  final String JNDI_USER_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY = "JndiAAA.UserMemberOfJndiAttribute";

  /**
   * Only an alias: it holds the same string as JNDI_USER_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY, so
   * code using either name reads the same property.
   */
  @Deprecated
  final String JNDI_USER_MEMBER_OF_JNDI_ATTRIBUTE_PROPERTY_NAME = JNDI_USER_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY;

  final String JNDI_USE_USER_MEMBER_OF_FOR_USER_ROLE_MEMBERSHIP = "JndiAAA.UseUserMemberOfForUserRoleMembership";

  final String JNDI_USER_GROUP_MEMBERS_JNDI_ATTRIBUTE_PROPERTY_NAME = "JndiAAA.UserGroupMembersJndiAttribute";

  final String JNDI_GROUP_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY = "JndiAAA.UserGroupMemberOfJndiAttribute";

  /**
   * Alias of JNDI_GROUP_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY with an identical value.
   */
  @Deprecated
  final String JNDI_USER_GROUP_MEMBER_OF_JNDI_ATTRIBUTE_PROPERTY_NAME = JNDI_GROUP_MEMBER_OF_GROUP_ATTRIBUTE_PROPERTY;

  final String JNDI_USER_FILTER_PROPERTY_NAME = "JndiAAA.JndiUserFilter";

  final String JNDI_EVERYBODY_USER_GROUP_NAME_PROPERTY_NAME = "JndiAAA.EveryBodyUserGroupName";

  /**
   * A prefix rather than a full key; for example, appending mail would give JndiAAA.UsrAttr.mail.
   */
  final String JNDI_USER_ATTRIBUTE_MAP_PROPERTY_NAME = "JndiAAA.UsrAttr.";

  final String JNDI_PAGE_SIZE_PROPERTY_NAME = "JndiAAA.PageSize";

  final String JNDI_SERVER_HOST_NAME_PROPERTY_NAME = "JndiAAA.ServerHostName";

  final String JNDI_SERVER_PORT_PROPERTY_NAME = "JndiAAA.ServerPort";

  final String JNDI_USE_SSL_PROPERTY_NAME = "JndiAAA.UseSSL";
  
  final String JNDI_USE_LDAP_CONNECTION_POOL_PROPERTY_NAME = "JndiAAA.UseLdapConnectionPool";

  final String JNDI_DEFAULT_CONTEXT_PROPERTY_NAME = "JndiAAA.DefaultContext";

  final String JNDI_USER_NAME_PROPERTY_NAME = "JndiAAA.UserName";

  final String JNDI_PASSWORD_PROPERTY_NAME = "JndiAAA.Password";

  final String JNDI_AUTHENTICATION_KIND_PROPERTY_NAME = "JndiAAA.AuthenticationKind";

  public final String JNDI_ALLOW_WRITING_TO_JNDI_SECURITY_SYSTEM = "JndiAAA.AllowWritingToJndiSecuritySystem";

  public final String JNDI_TRAVERSE_NESTED_GROUPS = "JndiAAA.TraverseNestedGroups";

  /**
   * This key itself begins with JNDI_ADDITIONAL_ENVIRONMENT_PROPERTY_PREFIX, followed by the
   * standard JNDI environment name java.naming.ldap.derefAliases, so it is one instance of that
   * prefix form.
   */
  public final String JNDI_DEREFERENCING_ALIASES = "JndiAAA.AddEnv.java.naming.ldap.derefAliases";

  public static final String JNDI_ADDITIONAL_ENVIRONMENT_PROPERTY_PREFIX = "JndiAAA.AddEnv.";
}
