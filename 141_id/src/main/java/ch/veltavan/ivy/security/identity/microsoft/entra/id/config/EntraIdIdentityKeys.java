package ch.veltavan.ivy.security.identity.microsoft.entra.id.config;

/**
 * The dotted keys follow the nesting of UserAttributeSchema and ProxySchema in EntraIdIdpSchema,
 * e.g. "Proxy.Url" is Url inside Proxy.
 */
public interface EntraIdIdentityKeys {
  /**
   * The tenant ID string.
   */
  public static final String TENANT_ID = "tenantId";

  /**
   * The client ID is an unique identifier used with {@link #CLIENT_SECRET} to authenticate the application
   */
  public static final String CLIENT_ID = "clientId";

  /**
   * A clientSecret is a password of the {@link #CLIENT_ID} to authenticate the application
   */
  public static final String CLIENT_SECRET = "clientSecret";

  /**
   * Object ID of a group. If this filter is set, only users that are a member of this group are synchronized to Ivy.
   */
  public static final String GROUP_FILTER = "groupFilter";

  /**
   * Microsoft attribute to domain IUser.Fullname mapping.
   */
  public static final String USER_ATTRIBUTE_FULLNAME = "UserAttribute.FullName";

  /**
   * Microsoft attribute to domain IUser.Language mapping.
   */
  public static final String USER_ATTRIBUTE_LANGUAGE = "UserAttribute.Language";

  /**
   * forward proxy company user name
   */
  public static final String PROXY_USER = "Proxy.UserName";

  /**
   * forward proxy company user password
   */
  public static final String PROXY_PASSWORD = "Proxy.Password";

  /**
   * forward proxy company url
   */
  public static final String PROXY_URL = "Proxy.Url";
}
