package ch.veltavan.ivy.security;

import ch.veltavan.ivy.security.session.AuthenticationResult;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.security.Principal;
import java.time.Instant;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Internally used additional session methods.
 */
public interface ISessionInternal extends ISession
{
  /**
   * Key string only. Changing its value breaks anything that stores or looks up a value under the
   * old key.
   */
  String IVY_RENEW_SESSION_ID = "ch.veltavan.ivy.session.renew";

  /**
   * <p>
   * The user object for this session. Change only via {@link #changeSessionUser} !
   * </p>
   *
   * @return the user of this session.
   */
  IUser getSessionUserInternal();

  /**
   * The content locale info of this session
   */
  ILocaleInfo getContentLocaleInfo();

  /**
   * The formatting locale info of this session
   */
  ILocaleInfo getFormattingLocaleInfo();

  void authenticateWebContainerApprovedUser(Principal webContainerUser);

  AuthenticationResult login(String username, String password);


  /**
   * Set the content and formatting locale for the server session and execute the given lambda.
   * After leaving the lambda the previous locale is restored.
   *
   * @param lambda the lambda to execute
   * @param locale the locale to set
   */
  default <T> T executeWithLocale(Supplier<T> lambda, Locale locale)
  {
    ISessionInternal session = this;

    // The previous locales are captured before anything changes, so the finally block can restore
    // them even if the lambda throws. An absent request locale is kept as null.
    Locale oldContentLocale = session.getContentLocaleInfo().request().orElse(null);
    Locale oldFormattingLocale = session.getFormattingLocaleInfo().request().orElse(null);

    try
    {
      // Content and formatting get the same locale. Nested calls unwind in reverse order, because
      // each call restores what it saw on entry.
      session.getContentLocaleInfo().request(locale);
      session.getFormattingLocaleInfo().request(locale);

      return lambda.get();
    }
    finally
    {
      // Restoring null clears the request locale again, rather than keeping the one set above.
      session.getContentLocaleInfo().request(oldContentLocale);
      session.getFormattingLocaleInfo().request(oldFormattingLocale);
    }
  }

  boolean isTemporary();

  Set<HttpSession> getHttpSessions();

  HttpSession getOrComputeSession(ServletContext context, Supplier<HttpSession> sessionInvalidator);

  boolean addHttpSession(HttpSession newSession);

  void removeHttpSession(HttpSession session);

  /**
   * Changes the current user of the session.
   * 
   * @param user the new user that is assigned to his session 
   * @param userAuthMode the user authentication mode
   */
  void changeSessionUser(IUser user, String userAuthMode);

  /**
   * @param uuid the global cookie id of this session
   */
  void setGlobalCookieId(String uuid);
  String getGlobalCookieId();

  Instant createdAt();

  Instant lastAccessedAt();

  /**
   * @return debug information about this session origin
   */
  String creationReason();

  void accessed();

  boolean isNew();

  /**
   * @return the current used internal session of this thread
   */
  static ISessionInternal current()
  {
    // Throws ClassCastException if the current session does not implement this interface. A null
    // current session casts to null.
    return (ISessionInternal) ISession.current();
  }

}
