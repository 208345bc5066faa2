package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.role.internal.model.Role;

import java.util.HashMap;
import java.util.Map;

/*
 * Caches the RoleImpl instances so that each Role data object is wrapped by a single RoleImpl.
 */
public class RoleImplCache
{
  /**
   * Maps each Role data object to its single wrapper.
   */
  private final Map<Role, RoleImpl> cache = new HashMap<Role, RoleImpl>();
  private final RoleConfiguration config;

  public RoleImplCache(RoleConfiguration config)
  {
    this.config = config;
  }

  RoleImpl getRoleImpl(Role roleData)
  {
    RoleImpl role = cache.get(roleData);
    if (role == null)
    {
      role = new RoleImpl(roleData, config);
      cache.put(roleData, role);
    }
    return role;
  }
  
  /**
   * Called when a new tree is loaded, so wrappers of the replaced tree are dropped.
   */
  protected void clearCache() 
  {
    this.cache.clear();
  }
}
