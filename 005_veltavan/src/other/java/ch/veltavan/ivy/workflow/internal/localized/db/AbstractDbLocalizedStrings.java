package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.localized.AbstractLocalizedStrings;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.Locale;

/**
 * Localized strings stored per workflow language id. Subclasses read and write one language inside
 * a given transaction.
 */
abstract class AbstractDbLocalizedStrings extends AbstractLocalizedStrings
{

  private final ITransactionExecutor executor;

  AbstractDbLocalizedStrings(WorkflowContext workflowContext)
  {
    super(workflowContext);
    executor = workflowContext.getWorkflowManager().tx();
  }

  abstract String get(IPersistentTransaction tx, long localeId);

  abstract void set(IPersistentTransaction tx, long localeId, String value);

  /**
   * Writes a value for every supported locale, taking each from value.get(locale), all within the
   * caller's transaction.
   */
  @Override
  public void set(IPersistentTransaction tx, ILocalizedStrings value)
  {
    API.checkParameterNotNull(value, "value");
    for (Locale locale : locales())
    {
      var localeId = wfLanguages().toId(locale);
      this.set(tx, localeId, value.get(locale));
    }
  }

  @Override
  public String get(Locale locale)
  {
    checkSupportedLocale(locale);
    var localeId = wfLanguages().toId(locale);
    // Reads go through the retrying executor. Writes in set(Locale, String) are executed once.
    return executor.executeAndGetWithRetry(tx -> this.get(tx, localeId));
  }

  @Override
  public void set(Locale locale, String value)
  {
    checkSupportedLocale(locale);
    API.checkParameterNotNull(value, "value");
    var localeId = wfLanguages().toId(locale);
    executor.execute(tx -> this.set(tx, localeId, value));
  }

  /**
   * Does one database read per locale, because it calls get(locale) for each one.
   */
  @Override
  public String toString()
  {
    var b = new StringBuilder();
    b.append(getClass().getSimpleName());
    b.append(" [");
    boolean first = true;
    for (Locale locale : locales())
    {
      if (!first)
      {
        b.append(",");
      }
      first = false;
      b.append(locale);
      b.append("=");
      b.append(this.get(locale));
    }
    b.append("]");
    return b.toString();
  }

}
