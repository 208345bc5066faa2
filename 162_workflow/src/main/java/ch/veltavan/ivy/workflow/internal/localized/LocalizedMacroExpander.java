/*
 * Runs macro expansion with a session's content locale request switched to a chosen locale, then
 * restores the previous request afterwards.
 */
package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.ivy.macro.ISimpleMacroExpander;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Expands macros in specific locale.
 *
 */
public class LocalizedMacroExpander
{

  private final IWorkflowSession session;
  private final Locale locale;

  public LocalizedMacroExpander(IWorkflowSession session, Locale locale)
  {
    this.session = session;
    this.locale = locale;
  }
 
  public String expand(Supplier<String> mustBeExecutedInContext)
  {
    // Requires the session to implement ISessionInternal; the previous request is saved so that
    // the finally block can put it back even when the supplier throws.
    ILocaleInfo localeInfo = ((ISessionInternal)session).getContentLocaleInfo();
    Optional<Locale> orgLocale = localeInfo.request();
    localeInfo.request(locale);
    try
    {
      String value = mustBeExecutedInContext.get();
      return value == null ? "" : value;
    }
    finally
    {
      // When there was no previous request, null is restored rather than leaving the temporary
      // locale set.
      localeInfo.request(orgLocale.orElse(null));
    }
  }
  
  /**
   * If there is a session, this method delegates to 
   * {@link LocalizedMacroExpander#expand(Supplier)} which will set/reset the locales.
   */
  public String expand(String value)
  {
    ISimpleMacroExpander expander = ISimpleMacroExpander.current();
    // Without a session no locale switch happens, and the locale field plays no part.
    if(session != null)
    {
      return expand(()->expander.expand(value));
    }
    return expander.expand(value);
  }

}
