/*
 * Holds one string per workflow language in a plain array of locale/value pairs and answers
 * lookups through a fallback chain. The array is filled either by copyFrom or, through create, by
 * expanding a supplier once per locale of the current workflow session. Afterwards set replaces
 * entries in place or appends new ones. Reads fall back from the requested locale to the default
 * workflow locale and then to the first entry, and toString reuses that same lookup.
 */
package ch.veltavan.ivy.workflow.internal.localized.memory;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.localized.AbstractLocalizedStrings;
import ch.veltavan.ivy.workflow.internal.localized.LocalizedMacroExpander;
import ch.veltavan.ivy.workflow.internal.localized.SimpleLocalizedStrings;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Localized string container which keeps its values in memory.
 */
public class MemoryLocalizedStrings extends AbstractLocalizedStrings
{
  /**
   * One entry per locale, in the iteration order of locales() when built; set may append further
   * locales later, growing the array by one each time.
   */
  private LocalizedString[] strings;
  
  public MemoryLocalizedStrings(WorkflowContext workflowContext) {
    super(workflowContext);
  }

  /**
   * Only reached through create when a workflow session is current; each locale gets its own
   * expansion of the supplier.
   */
  private MemoryLocalizedStrings(IWorkflowSession session, Supplier<String> supplier) {
    super((WorkflowContext) session.getWorkflowContext());
    Set<Locale> locales = locales();
    strings = new LocalizedString[locales.size()];
    int pos = 0;
    for (Locale locale : locales)
    {
      String expandedValue = new LocalizedMacroExpander(session, locale).expand(supplier);
      strings[pos] = new LocalizedString(locale, expandedValue);
      pos++;
    }
  }

  /**
   * Replaces all values with the values of another container
   * 
   * @param others source containing all values
   */
  public void copyFrom(ILocalizedStrings others)
  {
    // Discards the current entries and rebuilds the array with exactly one entry per locale, each
    // value read from the source through its own get.
    Set<Locale> locales = locales();
    strings = new LocalizedString[locales.size()];
    int pos = 0;
    for (Locale locale : locales)
    {
      strings[pos] = new LocalizedString(locale, others.get(locale));
      pos++;
    }
  }

  /**
   * @see ILocalizedStrings#get(Locale)
   */
  @Override
  public String get(Locale locale)
  {
    // Fallback order is the exact locale, then the default workflow locale, then whatever sits at
    // index 0. For example, with entries de and en and default en, a supported locale fr that has
    // no entry returns the en value.
    checkSupportedLocale(locale);
    return find(locale)
            .or(() -> find(wfLanguages().defaultLocale()))
            .orElseGet(this::first);
  }

  /**
   * @see ILocalizedStrings#set(IPersistentTransaction, ILocalizedStrings)
   */
  @Override
  public void set(IPersistentTransaction tx, ILocalizedStrings value) {
    API.checkParameterNotNull(value, "value");
    // Each locale goes through set(Locale, String), so a source returning null for any locale
    // fails the value check there.
    for (Locale locale : locales()) {
      set(locale, value.get(locale));
    }
  }
  
  /**
   * @see ILocalizedStrings#set(Locale, String)
   */
  @Override
  public void set(Locale locale, String value)
  {
    checkSupportedLocale(locale);
    API.checkParameterNotNull(value, "value");
    
    // Entries are immutable, so a match is replaced by a copy carrying the new value instead of
    // being changed.
    for (int pos = 0 ; pos < strings.length; pos++) {
      if (strings[pos].locale.equals(locale)) {
        strings[pos] = strings[pos].string(value);
        return;
      }
    }
    
    // There is no entry for this locale yet, so the entries are copied into an array one longer
    // and the new pair goes last; two entries become three.
    LocalizedString[] newValues = new LocalizedString[strings.length + 1];
    System.arraycopy(strings, 0, newValues, 0, strings.length);
    newValues[strings.length] = new LocalizedString(locale, value);
    strings = newValues;
  }
  
  private Optional<String> find(Locale locale)
  {
    for (LocalizedString value : strings)
    {
      if (value.locale.equals(locale))
      {
        return Optional.of(value.string);
      }
    }
    return Optional.empty();
  }
  
  private String first()
  {
    return strings[0].string;
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("MemoryLocalizedStrings [");
    boolean first = true;
    for (Locale locale : locales())
    {
      if (!first)
      {
        builder.append(",");
      }
      first = false;
      builder.append(locale);
      builder.append("=");
      // Uses get, so a locale without its own entry prints its fallback value.
      builder.append(get(locale));
    }
    builder.append("]");
    return builder.toString();
  }

  /**
   * Immutable locale/value pair; changes produce a new instance through string(String).
   */
  private static final class LocalizedString
  {
    private final Locale locale;
    private final String string;

    private LocalizedString(Locale locale, String string)
    {
      this.locale = locale;
      this.string = string;
    }

    private LocalizedString string(String newString)
    {
      return new LocalizedString(locale, newString);
    }
  }

  /**
   * Without a current workflow session there are no session locales to expand for, so the supplier
   * is evaluated once into a single-value container.
   */
  public static ILocalizedStrings create(Supplier<String> supplier)
  {
    IWorkflowSession session = IWorkflowSession.current();
    if (session != null) {
      return new MemoryLocalizedStrings(session, supplier);
    }
    return new SimpleLocalizedStrings(supplier.get());
  }
}
