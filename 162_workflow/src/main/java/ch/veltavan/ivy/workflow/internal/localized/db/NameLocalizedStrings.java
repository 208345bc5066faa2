/*
 * Exposes only the name field of an AbstractDbNamesAndDescriptions as localized strings, handing
 * each transactional get and set to its getName and setName. Reads therefore get its language
 * fallback, and writes may create a missing language row.
 */
package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;

public class NameLocalizedStrings extends AbstractDbLocalizedStrings
{
  private final AbstractDbNamesAndDescriptions<?> namesAndDescriptions;

  public NameLocalizedStrings(AbstractDbNamesAndDescriptions<?> namesAndDescriptions)
  {
    super(namesAndDescriptions.getWorkflowContext());
    this.namesAndDescriptions = namesAndDescriptions;
  }

  @Override
  String get(IPersistentTransaction tx, long languageId)
  {
    return namesAndDescriptions.getName(tx, languageId);
  }

  @Override
  void set(IPersistentTransaction tx, long languageId, String value)
  {
    namesAndDescriptions.setName(tx, languageId, value);
  }
  
}
