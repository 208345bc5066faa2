package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

/**
 * Holds information about the {@link Locale} of a session.
 * The current locale is resolved in this order:
 *   - as current of the request
 *   - as current of the session
 *   - as the remembered locale of the session user
 *   - from the client
 *   - else system language
 */
public class LocaleInfo implements ILocaleInfo
{
  /**
   * Kept per thread so concurrent requests of the same session do not see each other's locale.
   * Session and client locales are plain fields shared by all threads.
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
    return request()
            .or(this::session)
            .or(this::user)
            .or(this::client)
            .orElseGet(this::system);
  }

  @Override
  public String source()
  {
    // The checks must stay in the same order as in current(), or the reported source differs from
    // the locale returned.
    if (request.get() != null)
    {
      return "request";
    }
    if (session().isPresent())
    {
      return "session";
    }
    if (user().isPresent())
    {
      return "user settings";
    }
    if (client().isPresent())
    {
      return "browser";
    }
    return "system";
  }

  /**
   * Fetches the locale of the current request if present
   * @return a locale if set
   */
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
    IUser user = Sudo.get(s::getSessionUser);
    if (user == null)
    {
      return Optional.empty();
    }
    // A null user locale falls through to the client locale.
    return Optional.ofNullable(Sudo.get(() -> userLocaleSupplier.apply(user)));
  }

  private Optional<Locale> client()
  {
    return Optional.ofNullable(client);
  }

  private Locale system()
  {
    // Computed on every call from the session's security context; it is never cached.
    return systemLocaleSupplier.apply(new LanguageConfigurator(s.getSecurityContext()));
  }

  /**
   * Sets the locale for the current request
   * @param locale
   */
  @Override
  public void request(Locale locale)
  {
    // Passing null removes the request locale for the current thread only.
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
    // Resets only the session locale; the request, client and user locales are left as they are.
    this.session = null;
  }
}
