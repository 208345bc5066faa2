package ch.veltavan.ivy.security.desc;

/**
 * Auxiliary interface to describe/identify a security context, also across the network.
 */
public interface SecurityContextDesc
{

  /**
   * Gets the name of the security context.
   *
   * @return the name of the security context
   */
  public String name();

}
