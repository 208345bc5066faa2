/*
 * Provides two static helpers for designer-side web code. One passes the HTTP request to
 * IvySessionManager to find or create the designer application session. The other copies the
 * security context's users, leaves out the user named SYSTEM, and sorts the rest so that the user
 * named Developer comes first and the others follow in case-insensitive name order.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.webserver.internal.IvySessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Active designer session access util class
 */
public class DesignerSessionUtil
{
  public static ISession getDesignerApplicationSession(
    HttpServletRequest httpServletRequest) throws PersistencyException
  {
    return IvySessionManager.findOrCreateDesignerApplicationSession(httpServletRequest);
  }

  
  public static List<IUser> getNonSystemUsers(ISecurityContext security)
  {
    List<IUser> users = new ArrayList<>();
    for (IUser user : security.getUsers())
    {
      String name = user.getName();
      // The name check is case-sensitive, so a user named "system" is kept.
      if (!"SYSTEM".equals(name))
      {
        users.add(user);
      }
    }
    // Example: users bob, Developer and Alice sort to Developer, Alice, bob.
    Collections.sort(users, new Comparator<IUser>()
    {
      @Override
      public int compare(IUser user1, IUser user2)
      {
        if ("Developer".equals(user1.getName()))
        {
          return -1;
        }
        if ("Developer".equals(user2.getName()))
        {
          return 1;
        }
        return user1.getName().compareToIgnoreCase(user2.getName());
      }
    });
    return users;
  }

}
