package ch.veltavan.ivy.runtime;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.runtime.impl.VersionImpl;

/**
 * A version information expressed as major, minor and service number.
 */
@PublicAPI
public interface Version extends Comparable<Version> 
{

  /**
   * Creates a version from its three parts. The ordering required by Comparable comes from the
   * implementation.
   */
  @PublicAPI
  public static Version of(int major, int minor, int service)
  {
    return new VersionImpl(major, minor, service);
  }

  @PublicAPI
  public int major();
  
  @PublicAPI
  public int minor();
  
  @PublicAPI
  public int service();
}
