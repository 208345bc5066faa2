package ch.veltavan.ivy.security.context;

/**
 * The URL paths of security contexts. A security context is served below the base path under its
 * name, except the <code>default</code> security context, which is served at the base path itself.
 */
public final class SecurityContextUrlPath
{
  private static final String DEFAULT = "default";

  private SecurityContextUrlPath()
  {
  }

  /**
   * @param securityContextName the name of a security context
   * @return the name of the security context in URLs; empty for the default security context
   */
  public static String toName(String securityContextName)
  {
    return DEFAULT.equals(securityContextName) ? "" : securityContextName;
  }

  /**
   * @param securityContextName the name of a security context
   * @return the path of the security context, e.g. <code>/system</code>; empty for the default
   *         security context
   */
  public static String toPath(String securityContextName)
  {
    String name = toName(securityContextName);
    return name.isEmpty() ? BaseUrlPath.BASE_CONTEXT_PATH : BaseUrlPath.BASE_CONTEXT_PATH + "/" + name;
  }
}
