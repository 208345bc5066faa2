/*
 * Temporarily changes the requested content locale of the current session. The constructor
 * captures the session's locale info; pushContext saves the requested locale (null if none) and
 * sets the new one; popContext restores the saved value. Push must run before pop, since only push
 * fills previousLocale.
 */
package ch.veltavan.ivy.security.locale;

import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.util.context.AbstractExecutionContext;

import java.util.Locale;

public class LocaleContext extends AbstractExecutionContext
{
  private final Locale locale;
  private final ILocaleInfo info;
  private Locale previousLocale;

  public LocaleContext(Locale locale)
  {
    this.locale = locale;
    this.info = ISessionInternal.current().getContentLocaleInfo();
  }

  @Override
  protected void pushContext()
  {
    previousLocale = info.request().orElse(null);
    info.request(locale);
  }

  @Override
  protected void popContext()
  {
    info.request(previousLocale);
  }

}
