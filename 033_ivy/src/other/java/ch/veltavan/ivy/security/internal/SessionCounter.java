/*
 * Counts sessions across security contexts in two ways: a raw total, and a licensed count per
 * user. For the licensed count, sessions from system contexts and each context's system-user
 * session are dropped first. Sessions that share an identifier across contexts are then reduced to
 * one. Finally the remaining sessions are grouped by user name, with every unknown-user session
 * grouped under a single anonymous key.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.ISession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calculates licensed and simple number of sessions.
 */
class SessionCounter
{
  /**
   * Grouping key for every session whose user is unknown, so all anonymous sessions together count
   * as one user.
   */
  private static final String ANONYMOUS_USER_IDENTIFIER = "anonymous_session";
  /**
   * Offset of amount of free sessions for each user
   */
  private static final int FREE_SESSIONS_PER_USER = 10;

  private SessionCounter()
  {
  }

  /**
   * Each user costs at least one, plus one per session beyond the free ten: a user with 12
   * sessions counts max(1, 12 - 10) = 2, a user with 3 counts 1. An empty collection gives 0.
   */
  static int countLicensedSessions(SecurityManager securityManager, Collection<SecurityContext> securityContexts)
  {
    int sessionCount = 0;
    Collection<ISession> nonSystemSessions = getNonSystemSessions(securityManager, securityContexts);
    Collection<ISession> uniqueSessions = filterSessionsWithSameIdentifier(nonSystemSessions);
    for (Set<Integer> userSessionIds : getSessionsIdsOfUsers(uniqueSessions).values())
    {
      sessionCount += Math.max(1, userSessionIds.size() - FREE_SESSIONS_PER_USER);
    }
    return sessionCount;
  }
  
  /**
   * Includes system sessions, and counts a session once for each context that holds it.
   */
  static int countSessions(Collection<SecurityContext> securityContexts)
  {
    int count = 0;
    for (SecurityContext context : securityContexts)
    {
      count += context.getSessions().size();
    }
    return count;
  }
  
  private static Collection<ISession> getNonSystemSessions(SecurityManager securityManager, Collection<SecurityContext> securityContexts)
  {
    List<ISession> nonSystemSessions = new ArrayList<>();
    for (SecurityContext context : securityContexts)
    {
      if (!securityManager.isSystemSecurityContext(context))
      {
        for (ISession session : context.getSessions())
        {
          // Each context's own system-user session is excluded even inside a non-system context.
          if (!session.equals(context.getSystemUserSession()))
          {
            nonSystemSessions.add(session);
          }
        }
      }
    }
    return nonSystemSessions;
  }

  private static Collection<ISession> filterSessionsWithSameIdentifier(Collection<ISession> sessionsFromMultipleContexts)
  {
    Map<Integer, ISession> filtered = new HashMap<Integer, ISession>();
    for (ISession session : sessionsFromMultipleContexts)
    {
      // The first session seen for an identifier wins; later ones with the same identifier are
      // dropped.
      if (!filtered.containsKey(session.getIdentifier()))
      {
        filtered.put(session.getIdentifier(), session);
      }
    }
    return filtered.values();
  }

  private static Map<String, Set<Integer>> getSessionsIdsOfUsers(Collection<ISession> sessions)
  {
    Map<String, Set<Integer>> userSessions = new HashMap<String, Set<Integer>>();
    for (ISession session : sessions)
    {
      String userName = ANONYMOUS_USER_IDENTIFIER;
      if (!session.isSessionUserUnknown())
      {
        userName = session.getSessionUser().getName();
      }
      Set<Integer> userSessionIds = userSessions.get(userName);
      if (userSessionIds == null)
      {
        userSessionIds = new HashSet<Integer>();
        userSessions.put(userName, userSessionIds);
      }
      userSessionIds.add(session.getIdentifier());
    }
    return userSessions;
  }

}
