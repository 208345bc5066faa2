package ch.veltavan.ivy.application.desc;

import ch.veltavan.ivy.security.desc.SecurityContextDesc;

/**
 * Auxiliary interface to describe/identify an application.
 */
public interface ApplicationDesc
{

  /**
   * Gets the name of the application.
   * 
   * @return the name of the application
   */
  public String name();

  /**
   * Gets the version of the application.
   *
   * @return the version (as number) of the application
   */
  public int version();

  /**
   * Returns the security context of the application.
   *
   * @return the security context
   */
  public SecurityContextDesc securityContext();

}
