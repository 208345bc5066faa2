/*
 * Keeps a process-wide static map from each rich application to the ULC session it runs in, so
 * either one can be found from the other. register allows each application once and each session
 * once, which keeps the map one-to-one. unregister, terminateAll and killAllOf end or drop
 * entries. Lookups by session scan all entries, while lookups by application use the map directly.
 * Lists handed out are copies taken at the time of the call.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.log.Logger;

import com.solvozo.base.server.ULCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.servlet.http.HttpSession;

public class RichApplicationRegistry
{
  private final static Logger LOGGER = Logger.getPackageLogger(RichApplicationRegistry.class);
  /**
   * A Hashtable, so null applications or sessions are rejected with NullPointerException.
   */
  private static Map<IRichApplication, ULCSession> sRegistry = new Hashtable<>();

  public static void register(ULCSession session, IRichApplication app) throws IllegalArgumentException
  {
    // Both checks throw IllegalArgumentException before anything is stored, so a failed call
    // leaves the map unchanged.
    if (sRegistry.containsKey(app))
    {
      throw new IllegalArgumentException("The given application " + app + " is already registered");
    }
    if (sRegistry.containsValue(session))
    {
      throw new IllegalArgumentException("There already exists an application for the the given ulc session " + getUlcSessionDescription(session));
    }
    sRegistry.put(app, session);
  }
  
  /**
   * Example: host h and address a give "ULCSession [host=h, address=a]", and only an address gives
   * "ULCSession [address=a]". No client info, or neither value, gives just "ULCSession".
   */
  public static String getUlcSessionDescription(ULCSession session)
  {
    boolean hasHost = false;
    StringBuilder builder = new StringBuilder(100);
    builder.append("ULCSession");
    if (session.getClientInfo() != null && 
            (session.getClientInfo().getHost() != null || session.getClientInfo().getAddress() != null))
    {
      builder.append(" [");
      if (session.getClientInfo().getHost() != null)
      {
        builder.append("host=").append(session.getClientInfo().getHost());
        hasHost = true;
      }
      if (session.getClientInfo().getAddress() != null)
      {
        if (hasHost)
        {
          builder.append(", ");
        }
        builder.append("address=").append(session.getClientInfo().getAddress());
      }
      builder.append("]");
    }
    
    return builder.toString();
  }

  public static void unregister(IRichApplication app)
  {
    sRegistry.remove(app);
  }
  
  public static void dump()
  {
    Iterator<?> iApps = sRegistry.keySet().iterator();
    while (iApps.hasNext())
    {
      Object key = iApps.next();
      // Logged at debug level only.
      LOGGER.debug("key: {0}, value: {1}", new Object[] {key, sRegistry.get(key)});
    }
  }

  public static IRichApplication getRichApplication(ULCSession session)
  {
    Iterator<Entry<IRichApplication, ULCSession>> iApps = sRegistry.entrySet().iterator();
    while (iApps.hasNext())
    {
      Entry<IRichApplication, ULCSession> next = iApps.next();
      ULCSession registeredSession = next.getValue();
      // Returns the first match; since register keeps sessions unique, there is at most one.
      if (registeredSession.equals(session))
      {
        IRichApplication richApp = next.getKey();
        // A terminated application is reported as absent but stays registered until unregister or
        // terminateAll.
        if (richApp.isTerminated())
        {
          return null;
        }
        return richApp;
      }
    }
    return null;
  }

  public static ULCSession getUlcSession(IRichApplication application)
  {
    return sRegistry.get(application);
  }

  public static List<ULCSession> getAllUlcSessions()
  {
    // Snapshot copy; later registrations do not show up in it.
    return new ArrayList<>(sRegistry.values());
  }
  
  public static List<IRichApplication> getAllRichApplications()
  {
    return new ArrayList<>(sRegistry.keySet());
  }

  /**
   * Terminates all registered applications and clears the registry.
   */
  public static void terminateAll()
  {
    // iterate over a copy of the registered applications
    List<IRichApplication> applications = new ArrayList<>(sRegistry.keySet());
    for (IRichApplication application : applications)
    {
      application.terminate();
    }
    // The map is cleared only after every terminate call has returned; if one throws, the map is
    // not cleared.
    sRegistry.clear();
  }

  /**
   * Terminates all registered applications belonging to the given http session
   * and kills their ULC sessions.
   * @return true if termination and kill happened.
   */
  public static boolean killAllOf(HttpSession httpSession)
  {
    // Loops over a copy. It handles every application whose ivy session carries this HTTP
    // session id. The entry is not removed here.
    boolean killed = false;
    for (Entry<IRichApplication, ULCSession> applicationEntry : new HashMap<>(sRegistry).entrySet())
    {
      IRichApplication app = applicationEntry.getKey();
      ULCSession ulcSession = applicationEntry.getValue();
      // Objects.equals compares a null session identifier without failing; it matches only when
      // the http session id is null too.
      if (Objects.equals(app.getSession().getHttpSessionIdentifier(), httpSession.getId()))
      {
        app.terminate();
        // The application is terminated before its ULC session is killed.
        ulcSession.kill();
        killed = true;
      }
    }
    return killed;
  }
  
}
