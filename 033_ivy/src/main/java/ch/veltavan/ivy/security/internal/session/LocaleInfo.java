/*
 * Resolves the locale to use by falling through a fixed priority: a per-thread request locale, the
 * session locale, the session user's setting, the client locale, and finally the system default.
 * source() walks the same order to name the level that won. Only the request value is per thread;
 * session and client are plain fields shared by all threads using this object.
 */
package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

public class LocaleInfo implements ILocaleInfo
{
  /**
   * Kept per thread so that concurrent requests on one session do not see each other's request
   * locale; setting null removes it from the lookup.
   */
  private final ThreadLocal<Locale> request = new ThreadLocal<>();
  private Locale session;
  private Locale client;
  private final ISessionInternal s;
  private final Function<IUser, Locale> userLocaleSupplier;
  private final Function<LanguageConfigurator, Locale> systemLocaleSupplier;

  public LocaleInfo(ISessionInternal s, Function<IUser, Locale> userLocaleSupplier, Function<LanguageConfigurator, Locale> systemLocaleSupplier)
  {
    this.s = s;
    this.userLocaleSupplier = userLocaleSupplier;
    this.systemLocaleSupplier = systemLocaleSupplier;
  }

  public Locale current()
  {
    // For example, with no request or session value but a user setting present, the user's locale
    // wins, and client and system are never consulted.
    return request().or(this::session)
            .or(this::user)
            .or(this::client)
            .orElseGet(this::system);
  }

  @Override
  public String source()
  {
    if (request.get() != null)
    {
      return "request";
    }
    else if (session().isPresent())
    {
      return "session";
    }
    else if (user().isPresent())
    {
      return "user settings";
    }
    else if (client().isPresent())
    {
      return "browser";
    }
    return "system";
  }

  @Override
  public Optional<Locale> request()
  {
    return Optional.ofNullable(request.get());
  }
  
  private Optional<Locale> session()
  {
    return Optional.ofNullable(session);
  }

  private Optional<Locale> user()
  {
    // Both the session user lookup and the locale lookup run inside Sudo.get.
    IUser user = Sudo.get(() -> s.getSessionUser());
    if (user == null)
    {
      return Optional.empty();
    }
    return Optional.ofNullable(Sudo.get(() -> userLocaleSupplier.apply(user)));
  }
  
  private Optional<Locale> client()
  {
    return Optional.ofNullable(client);
  }
  
  private Locale system()
  {
    // A new LanguageConfigurator is built on each call, so the system locale reflects the current
    // security context.
    return systemLocaleSupplier.apply(new LanguageConfigurator(s.getSecurityContext()));
  }
  
  @Override
  public void request(Locale locale)
  {
    request.set(locale);
  }

  public void session(Locale locale)
  {
    this.session = locale;
  }
  
  @Override
  public void client(Locale locale)
  {
    this.client = locale;
  }

  @Override
  public void clear()
  {
    // Only the session level is reset; request and client values stay as they are.
    session = null;
  }
}
