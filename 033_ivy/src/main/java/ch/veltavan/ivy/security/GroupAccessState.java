package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * Describes a group of objects which might have different states of objects.<br>
 * The state of all objects in this group might represent one of the provided states
 * of this enumeration.<br>
 * This enumeration understands a granted and denied state of objects.<br>
 * There is a special empty -> 'not granted or denied' state of this group.<br>
 * 
 * For example if several {@link IPermission permission} are grouped using {@link IPermissionGroup} they
 * might be granted, denied, some granted and some denied, or none of them are granted or denied.<br>
 */
@PublicAPI
public enum GroupAccessState
{
  /**
   * All objects in this group are granted.
   */
  @PublicAPI ALL_GRANTED,  
  
  /**
   * All objects in this group are denied.
   */
  @PublicAPI ALL_DENIED,
  
  /**
   * Some objects in this group are granted. All other are not defined.
   */
  @PublicAPI SOME_GRANTED,
  
  /**
   * Some objects in this group are denied. All other are not defined.
   */
  @PublicAPI SOME_DENIED,
  
  /**
   * Some objects in this group are granted and some other denied.
   */
  @PublicAPI SOME_GRANTED_AND_SOME_DENIED,
  
  /**
   * None of the objects neither granted nor denied.
   */
  @PublicAPI NONE_GRANTED_OR_DENIED;
  
  /**
   * Whether or not at least some of the objects represented by this access state are granted.
   * 
   * @return true if granted
   */
  @PublicAPI
  public boolean isAnyGranted()
  {
    // The mixed state counts as both granted and denied. NONE_GRANTED_OR_DENIED counts as neither.
    return this == ALL_GRANTED || this == SOME_GRANTED || this == SOME_GRANTED_AND_SOME_DENIED;
  }

  /**
   * Whether or not at least some of the objects representeed by this access state are denied.
   * 
   * @return true if denied
   */
  @PublicAPI
  public boolean isAnyDenied()
  {
    // ALL_GRANTED and SOME_GRANTED never report a denial here.
    return this == ALL_DENIED || this == SOME_DENIED || this == SOME_GRANTED_AND_SOME_DENIED;
  }

}
