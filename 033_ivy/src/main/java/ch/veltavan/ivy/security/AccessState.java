package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * Represents all possible permission states of one object directly stored for some permission holder in the system.<br>
 * Typically an object is either granted, denied or not defined.<br>
 * Note that some objects might represent a group of objects. So some grouped objects might be granted but others not.<br>
 * Such situations are described by the
 * {@link GroupAccessState} and the {@link IPermissionGroupAccess}.<br>
 * 
 * Some objects might support explicit granted and denied states as well (see {@link #isExplicit()}).
 */
@PublicAPI
public enum AccessState
{
  /**
   * There was no information stored about the granted/denied state defined on the stored object.
   */
  @PublicAPI NOT_GRANTED_OR_DENIED,  
  
  /**
   * The stored object is granted.
   */
  @PublicAPI GRANTED,
  
  /**
   * The stored object is explicitly granted.<br>
   * 
   * @see #isExplicit()
   */
  @PublicAPI EXPLICIT_GRANTED,
  
  /**
   * The stored object is denied.
   */
  @PublicAPI DENIED,
  
  /**
   * The stored object is explicitly denied.<br>
   * 
   * @see #isExplicit()
   */
  @PublicAPI EXPLICIT_DENIED;
  
  /**
   * Whether or not this access state represents granted.
   * 
   * @return true for granted
   */
  @PublicAPI
  public boolean isGranted()
  {
    // Explicit grants count as granted too. NOT_GRANTED_OR_DENIED is neither granted nor denied.
    return this == GRANTED || this == EXPLICIT_GRANTED;
  }

  /**
   * Whether or not this access state represents denied.
   * 
   * @return true for denied
   */
  @PublicAPI
  public boolean isDenied()
  {
    return this == DENIED || this == EXPLICIT_DENIED;
  }

  /**
   * Whether or not this access state represents an explicit granted or denied value.
   * 
   * @return true if this is explicit granted or denied.
   */
  @PublicAPI
  public boolean isExplicit()
  {
    // Only the two explicit constants. GRANTED and DENIED alone are not explicit.
    return this == EXPLICIT_DENIED || this == EXPLICIT_GRANTED;
  }
  
}
