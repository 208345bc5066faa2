package ch.veltavan.ivy.security.context;

/**
 * The URL path of the engine cockpit, the administration UI, which the <code>system</code>
 * security context serves.
 */
public final class EngineCockpitUrlPath
{
  private EngineCockpitUrlPath()
  {
  }

  /**
   * @return the path of the engine cockpit
   */
  public static String toPath()
  {
    return SecurityContextUrlPath.toPath("system") + "/engine-cockpit";
  }
}
