package ch.veltavan.ivy.security.context;

import ch.veltavan.ivy.security.ISecurityContext;

/**
 * The URL paths of the development workflow UI, which each security context serves below its own
 * path.
 */
public final class DevWfUiUrlPath
{
  private static final String NAME = "dev-workflow-ui";

  private DevWfUiUrlPath()
  {
  }

  /**
   * @param securityContext a security context
   * @return the path of the development workflow UI of the security context
   */
  public static String toPath(ISecurityContext securityContext)
  {
    return securityContext.contextPath() + "/" + NAME;
  }

  /**
   * @param securityContext a security context
   * @return the path of the home page of the development workflow UI
   */
  public static String toHomePath(ISecurityContext securityContext)
  {
    return toPath(securityContext) + "/faces/home.xhtml";
  }

  /**
   * @param securityContext a security context
   * @return the path of the page of the development workflow UI that shows a task (parameter
   *         <code>taskUrl</code>) in a frame
   */
  public static String toFramePath(ISecurityContext securityContext)
  {
    return toPath(securityContext) + "/faces/frame.xhtml";
  }
}
