/*
 * Keeps one UserImpl per User data object, so repeated lookups of an equal User return the same
 * wrapper until clearCache empties the map and later lookups build new ones.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.user.internal.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one UserImpl wrapper per user data object.
 * 
 */
public class UserImplCache
{
  private final Map<User, UserImpl> cache = new HashMap<User, UserImpl>();
  private final UserConfiguration config;
  
  UserImplCache(UserConfiguration config)
  {
    this.config = config;
  }

  UserImpl getUserImpl(User user)
  {
    UserImpl returnObject = this.cache.get(user);
    if (returnObject == null)
    {
      returnObject = new UserImpl(this.config, user);
      this.cache.put(user, returnObject);
    }
    return returnObject;
  }
  
  void clearCache()
  {
    this.cache.clear();
  }
}
