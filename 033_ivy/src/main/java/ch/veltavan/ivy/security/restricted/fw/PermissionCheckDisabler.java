package ch.veltavan.ivy.security.restricted.fw;

/**
 * Tells the permission checker whether a denied permission rule must be enforced.
 */
public final class PermissionCheckDisabler
{
  private PermissionCheckDisabler()
  {
  }

  /**
   * Nothing in this program turns permission checks off, so a denied rule is always enforced.
   * @return true
   */
  public static boolean isPermissionCheckRequired()
  {
    return true;
  }
}
