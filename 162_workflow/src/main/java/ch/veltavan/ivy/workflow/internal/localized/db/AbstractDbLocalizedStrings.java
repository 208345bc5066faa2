package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.localized.AbstractLocalizedStrings;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.Locale;

/**
 * Adapts the locale-based strings API to rows keyed by language id. Each public get(Locale) and
 * set(Locale, String) runs in its own transaction from the workflow manager.
 */
abstract class AbstractDbLocalizedStrings extends AbstractLocalizedStrings
{
  private final ITransactionExecutor executor;
  
  AbstractDbLocalizedStrings(WorkflowContext workflowContext)
  {
    super(workflowContext);
    executor = workflowContext.getWorkflowManager().tx();
  }

  /**
   * Get the localized string from database for the specified language.
   * <p>
   * Falls back to default language strings if no string entry is found 
   * for the specified language.
   * @param languageId must belong to a language in {@link #locales()}
   * @return the localized string
   */
  abstract String get(IPersistentTransaction tx, long languageId);

  /**
   * Update the localized string on persistence storage.
   * @param languageId must belong to a language in {@link #locales()}
   * @param value the string to set
   */
  abstract void set(IPersistentTransaction tx, long languageId, String value);
  
  @Override
  public void set(IPersistentTransaction tx, ILocalizedStrings value)
  {
    API.checkParameterNotNull(value, "value");
    // Writes every locale in locales() inside the caller's transaction. A locale missing from
    // value is written as whatever value.get returns for it.
    for (Locale locale : locales())
    {
      long languageId = wfLanguages().toId(locale);
      set(tx, languageId, value.get(locale));
    }
  }
  
  @Override
  public String get(Locale locale)
  {
    checkSupportedLocale(locale);
    long languageId = wfLanguages().toId(locale);
    // Reads go through the retrying executor. Writes at set(Locale, String) use plain execute.
    return executor.executeAndGetWithRetry(tx -> get(tx, languageId));
  }
  
  @Override
  public void set(Locale locale, String value)
  {
    checkSupportedLocale(locale);
    API.checkParameterNotNull(value, "value");
    long languageId = wfLanguages().toId(locale);
    executor.execute(tx -> set(tx, languageId, value));
  }

  @Override
  public String toString()
  {
    var builder = new StringBuilder();
    builder.append(this.getClass().getSimpleName());
    builder.append(" [");
    boolean first = true;
    for (Locale l : locales())
    {
      if (!first)
      {
        builder.append(",");
      }
      first = false;
      builder.append(l);
      builder.append("=");
      // Each locale opens its own transaction and database read, so three locales cost three
      // reads.
      builder.append(get(l));
    }
    builder.append("]");
    return builder.toString();
  }
  
}
