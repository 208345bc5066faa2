/*
 * Sets the requested content locale of the current session while the context is active, and puts
 * back the earlier request on pop.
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
    info = ISessionInternal.current().getContentLocaleInfo();
  }

  @Override
  protected void pushContext()
  {
    // An absent request is kept as null, so popContext passes null back.
    previousLocale = info.request().orElse(null);
    info.request(locale);
  }

  @Override
  protected void popContext()
  {
    info.request(previousLocale);
  }
}
