package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.ivy.macro.simple.ISimpleMacroExpander;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

public class LocalizedMacroExpander
{
  private final IWorkflowSession session;
  private final Locale locale;

  public LocalizedMacroExpander(IWorkflowSession session, Locale locale)
  {
    this.session = session;
    this.locale = locale;
  }

  public String expand(Supplier<String> supplier)
  {

    // Precondition: session is non-null and is an ISessionInternal. expand(String) only calls this
    // when session is set.
    ILocaleInfo localeInfo = ((ISessionInternal)session).getContentLocaleInfo();
    Optional<Locale> originalLocale = localeInfo.request();
    localeInfo.request(locale);

    try
    {
      var value = supplier.get();
      // A null result from the supplier becomes an empty string, so callers never get null.
      return value == null ? "" : value;
    }
    finally
    {
      // Runs even if the supplier throws. It puts back the locale that was requested before, or
      // null if none was.
      localeInfo.request(originalLocale.orElse(null));
    }
  }

  /**
   * Overrides the localized macros eventually used in {@code template}.
   */
  public String expand(String template)
  {
    ISimpleMacroExpander expander = ISimpleMacroExpander.current();
    if (session != null)
    {
      return expand(() -> expander.expand(template));
    }
    else
    {
      return expander.expand(template);
    }
  }

}
