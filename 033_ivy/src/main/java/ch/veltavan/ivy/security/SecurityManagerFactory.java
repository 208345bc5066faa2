package ch.veltavan.ivy.security;

/**
 * Factory to get the Security Manager
 */
@Deprecated(forRemoval = true, since = "10.0.1")
public final class SecurityManagerFactory {

  /**
   * Get the security manager.
   *
   * @return the instance of ISecurityManager
   */
  @Deprecated(forRemoval = true, since = "10.0.1")
  public static ISecurityManager getSecurityManager() {
    return ISecurityManager.instance();
  }

  /**
   * Private so the class is only used through its static method.
   */
  private SecurityManagerFactory() {}
}
