package ch.veltavan.util.jnlp;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Wrapper for storing session and client data to support client reuse preferences.
 */
public final class RiaClientPreferences
{
  /** Time span within which a reused session must send a request in order to be considered still active */
  public static final int HTTP_SESSION_REUSE_TIMEOUT = 2; // seconds

  private static final String PREVIOUS_SESSIONS = "ria.session.id";
  private static final String LAST_USAGE_TIMES = "ria.session.lastUsage";

  private RiaClientPreferences() { }

  // --------------------------------------------
  // internal helper
  // --------------------------------------------
  
  static Preferences getRootNode()
  {
    return Preferences.userNodeForPackage(RiaClientPreferences.class);
  }
  
  private static String getKey(Preferences node, String value)
  {
    for (String key : getKeys(node))
    {
      if (value != null && value.equals(node.get(key, null))) { return key; }
    }

    return null;
  }

  private static String[] getKeys(Preferences node)
  {
    String[] keys;
    try
    {
      keys = node.keys();
    }
    catch (BackingStoreException ex)
    {
      System.err.println("Could not access RIA client preferences: " + ex.getMessage());
      keys = new String[0];
    }
    return keys;
  }

  private static boolean commit(Preferences node)
  {
    boolean committed = true;
    try
    {
      node.flush();
    }
    catch (BackingStoreException ex)
    {
      System.err.println("Could not store RIA client preferences: " + ex.getMessage());
      committed = false;
    }
    return committed;
  }

  // --------------------------------------------
  // query and set session information
  // --------------------------------------------

  /**
   * Gets a stored session id (if available).<br/>
   * The startUrl is compared in lower case against the stored keys. 
   * @return a session id, or null if none available
   * @param startUrl start of the startLink, e.g. http://localhost/MyApplication/
   */
  static String getSessionId(String startUrl)
  {
    String customStartUrl = startUrl;
    if (customStartUrl == null) { return null; }

    // keys are stored in lower case
    customStartUrl = customStartUrl.toLowerCase();
    Preferences previousSessions = RiaClientPreferences.getRootNode().node(PREVIOUS_SESSIONS);
    String[] keys = getKeys(previousSessions);

    for (String urlKey : keys)
    {
      if (customStartUrl.startsWith(urlKey))
      {
        return previousSessions.get(urlKey, null);
      }
    }
    return null;
  }

  /**
   * Clears sessions that are not usable anymore.
   */
  public static void clearSessionStore(int maxAge)
  {
    Preferences previousSessions = RiaClientPreferences.getRootNode().node(PREVIOUS_SESSIONS);
    Preferences lastUsages = RiaClientPreferences.getRootNode().node(LAST_USAGE_TIMES);

    long now = System.currentTimeMillis();
    long expireTime = maxAge * 1000L;
    for (String startUrl : getKeys(previousSessions))
    {
      String sessionId = getSessionId(startUrl);
      long lastUsage = getLastUsage(sessionId);
      boolean hasExpired = ((now - lastUsage) > expireTime);
      if (hasExpired)
      {
        previousSessions.remove(startUrl);
        lastUsages.remove(sessionId);
      }
    }
    commit(previousSessions);
    commit(lastUsages);
  }

  /**
   * Stores a single session information
   * @param urlString start of the url (e.g. http://localhost/MyApplication/)
   * @param sessionId the corresponding session id (e.g. 12345ABC)
   * @return true if stored successfully
   */
  public static boolean setSessionId(String urlString, String sessionId)
  {
    if (urlString == null || sessionId == null) { return false; }
    Preferences previousSessions = RiaClientPreferences.getRootNode().node(PREVIOUS_SESSIONS);
    previousSessions.put(urlString.toLowerCase(), sessionId);
    return commit(previousSessions);
  }

  // --------------------------------------------
  // query and set last usage of a session
  // --------------------------------------------
  
  /**
   * Gets the time of last usage of a session.
   * @param sessionId
   * @return -1 if never was used
   */
  static long getLastUsage(String sessionId)
  {
    if (sessionId == null) { return -1; }
    Preferences lastUsageTimes = RiaClientPreferences.getRootNode().node(LAST_USAGE_TIMES);
    return lastUsageTimes.getLong(sessionId, -1);
  }

  /**
   * Stores the current timestamp as last usage time into the client's preferences store
   * for the given session id.
   * @return true if the information was stored successfully
   */
  public static boolean setLastUsage(String sessionId)
  {
    if (sessionId == null) { return false; }
    
    Preferences previousSessions = RiaClientPreferences.getRootNode().node(PREVIOUS_SESSIONS);
    boolean sessionIsKnown = getKey(previousSessions, sessionId) != null;
    if (sessionIsKnown)
    {
      Preferences lastUsageTimes = RiaClientPreferences.getRootNode().node(LAST_USAGE_TIMES);
      lastUsageTimes.putLong(sessionId, System.currentTimeMillis());
      return commit(lastUsageTimes);
    }
    return false;
  }
  
  /**
   * Gets a session-id from local preferences, if exists and still active.<br>
   * Returns null if no valid session-id could be found.
   * @param startLink prefix of an URL (e.g. http://localhost/MyApplication/) 
   * @return a non-expired session id corresponding to the given startLink
   */
  public static String getValidSessionId(String startLink)
  {
    String sessionId = RiaClientPreferences.getSessionId(startLink); 
    if (sessionId == null) { return null; }
    
    long lastUsage = RiaClientPreferences.getLastUsage(sessionId);
    if (lastUsage < 0) { return null; }
    
    long now = System.currentTimeMillis();
    boolean isValid = (now - lastUsage) <=  HTTP_SESSION_REUSE_TIMEOUT * 1000; 
    return isValid ? sessionId : null;
  }

}
