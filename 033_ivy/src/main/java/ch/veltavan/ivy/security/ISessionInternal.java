package ch.veltavan.ivy.security;

import ch.veltavan.ivy.security.session.AuthenticationResult;

import java.security.Principal;
import java.time.Instant;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public interface ISessionInternal extends ISession
{

  String IVY_RENEW_SESSION_ID = "ch.veltavan.ivy.session.renew";

  IUser getSessionUserInternal();

  /**
   * The Content Locale Info
   * @return
   */
  ILocaleInfo getContentLocaleInfo();

  /*
   * The Format Locale Info
   */
  ILocaleInfo getFormattingLocaleInfo();
  
  void authenticateWebContainerApprovedUser(Principal principal);

  AuthenticationResult login(String userName, String password);
 
  /**
   * Requests forLocale for both content and formatting, runs the supplier, then restores the
   * previous requests in finally, even when the supplier throws.
   */
  default <T> T executeWithLocale(Supplier<T> loadGroups, Locale forLocale)
  {
    ISessionInternal session = this;
    // An absent earlier request becomes null here. In that case request(null) is called
    // afterwards, rather than leaving forLocale set.
    Locale oldContentLocale = session.getContentLocaleInfo().request().orElse(null);
    Locale oldFormatLocale = session.getFormattingLocaleInfo().request().orElse(null);
    try
    {
      session.getContentLocaleInfo().request(forLocale);
      session.getFormattingLocaleInfo().request(forLocale);
      return loadGroups.get();
    }
    finally
    {
      session.getContentLocaleInfo().request(oldContentLocale);
      session.getFormattingLocaleInfo().request(oldFormatLocale);
    }
  }

  boolean isTemporary();

  /**
   * @return all http sessions that are merged into this one
   */
  Set<HttpSession> getHttpSessions();
  
  /**
   * Returns the *Session* from the current session. 
   * Will invoke the newSessionSupplier, if no session is set for the current context yet.
   * @param ctx 
   * @param newSessionSupplier
   * @return the servlet session of this ivy session
   */
  HttpSession getOrComputeSession(ServletContext ctx, Supplier<HttpSession> newSessionSupplier);

  /**
   * @param httpSession - might be the current
   */
  void addHttpSession(HttpSession httpSession);

  void removeHttpSession(HttpSession httpSession);

  default void setHttpSession(HttpSession httpSession)
  {
    addHttpSession(httpSession);
  }

  /**
   * changes the user of a session
   *
   * @param user
   * @param securitySystemId
   */
  void changeSessionUser(IUser user, String securitySystemId);

  /**
   * Set a new cookie id to the current session.
   * @param globalCookie to be added / overwritten to the current session
   */
  void setGlobalCookieId(String globalCookie);

  /**
   * @return get currently hold factory cookie id of current session
   */
  String getGlobalCookieId();

  /**
   * Throws ClassCastException if the current session does not implement ISessionInternal.
   */
  static ISessionInternal current()
  {
    return (ISessionInternal) ISession.current();
  }

  Instant createdAt();
  Instant lastAccessedAt();
  String creationReason();

  /**
   * marks that the session should be "kept alive"
   */
  void accessed();

  boolean isNew();
}
