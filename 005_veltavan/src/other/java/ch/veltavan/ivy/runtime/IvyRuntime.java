package ch.veltavan.ivy.runtime;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.runtime.impl.IvyRuntimeImpl;

/**
 * Runtime environment of the Ivy application
 */
@PublicAPI
public interface IvyRuntime
{
  /**
   * @deprecated There is no more designer
   */
  @Deprecated(since= "14.0", forRemoval = true)
  @PublicAPI
  public static boolean isEngine()
  {
    // Constant kept for callers of the deprecated API. isDesigner always returns the inverse.
    return true;
  }

  /**
   * @deprecated There is no more designer
   */
  @Deprecated(since= "14.0", forRemoval = true)
  @PublicAPI
  public static boolean isDesigner()
  {
    return false;
  }
  
  @PublicAPI
  public static Version version()
  {
    // Delegates to the implementation class.
    return IvyRuntimeImpl.version();
  }
}
