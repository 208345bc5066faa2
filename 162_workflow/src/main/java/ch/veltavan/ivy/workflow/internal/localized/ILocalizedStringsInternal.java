package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

/**
 * Provides methods for handling {@link ILocalizedStrings} in the workflow.
 * This interface extends {@link ILocalizedStrings} with methods not intended to be part of the stable API.
 * 
 * @exclude
 */
public interface ILocalizedStringsInternal extends ILocalizedStrings
{
  /**
   * Writes the values of restoredStrings as part of the given transaction rather than on its own.
   */
  void set(IPersistentTransaction transaction, ILocalizedStrings restoredStrings);
  
}
