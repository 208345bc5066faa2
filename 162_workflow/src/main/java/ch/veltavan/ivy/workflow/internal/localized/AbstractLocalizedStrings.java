/*
 * Base for localized string sets whose supported locales come from a WorkflowLanguages built from
 * the workflow context, while subclasses supply get and set per locale. The final current
 * accessors and expandAndSet route through get and set, so subclasses only store and read values.
 */
package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.restricted.localized.WorkflowLanguages;

import java.util.Locale;
import java.util.Set;

public abstract class AbstractLocalizedStrings implements ILocalizedStringsInternal
{
  private final WorkflowLanguages languages;

  
  protected AbstractLocalizedStrings(WorkflowContext ctx)
  {
    languages = new WorkflowLanguages(ctx);
  }
  
  @Override
  public final Set<Locale> locales()
  {
    return languages.allLocales();
  }

  @Override
  public final String current()
  {
    return get(languages.currentLocale());
  }

  @Override
  public final void current(String val)
  {
    set(languages.currentLocale(), val);
  }

  
  @Override
  public void expandAndSet(String value)
  {
    IWorkflowSession session = IWorkflowSession.current();
    // Each supported locale gets its own expander, so macros are expanded once per locale and each
    // result is stored under the locale it was expanded in.
    locales().forEach(loc -> {
      LocalizedMacroExpander expander = new LocalizedMacroExpander(session, loc);
      String expanded = expander.expand(value);
      set(loc, expanded);
    });
  }
  
  protected void checkSupportedLocale(Locale loc)
  {
    API.checkParameterNotNull(loc, "locale");
    // For example, with supported locales en and de, passing fr throws IllegalArgumentException
    // listing both.
    if (!languages.allLocales().contains(loc))
    {
      throw new IllegalArgumentException("Parameter locale with value "+loc+" is not supported."
              + " Supported locales are "+languages.allLocales()+".");
    }
  }
  
  protected WorkflowLanguages wfLanguages()
  {
    return languages;
  }
}
