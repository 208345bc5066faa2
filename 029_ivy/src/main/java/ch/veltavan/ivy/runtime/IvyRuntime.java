package ch.veltavan.ivy.runtime;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.server.restricted.EngineMode;

/**
 * Static checks of the runtime environment, based on EngineMode and the Advisor version.
 */
@PublicAPI
public class IvyRuntime
{
  /**
   * Returns <code>true</code> when the runtime is executed in an Engine,
   * <code>false</code> if in the Designer.
   * 
   * @return <code>true</code> when the runtime is executed in an Engine
   */
  @PublicAPI
  public static boolean isEngine()
  {
    // Every mode except DESIGNER_EMBEDDED counts as engine, including BUILD and DEMO.
    return !isDesigner();
  }
  
  /**
   * Returns <code>true</code> when the runtime is executed in the Designer,
   * <code>false</code> if starting from an Engine.
   * 
   * @return <code>true</code> when the runtime is executed in the Designer
   */
  @PublicAPI
  public static boolean isDesigner()
  {
    // Only DESIGNER_EMBEDDED counts as Designer. A BUILD inside a Designer still gives false.
    if (EngineMode.current() == EngineMode.DESIGNER_EMBEDDED)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Returns the version of the current runtime.
   * 
   * @return the {@link Version} 
   */
  @PublicAPI
  public static Version version() {
    // Written fully qualified because the simple name Version refers to the runtime package's own
    // Version. Only major, minor and patch are passed on, so the revision, the build timestamp, is
    // dropped.
    ch.veltavan.util.Version version = Advisor.getAdvisor().getVersion();
    return Version.of(version.getMajorVersion(), version.getMinorVersion(), version.getPatchNumber());
  }
}
