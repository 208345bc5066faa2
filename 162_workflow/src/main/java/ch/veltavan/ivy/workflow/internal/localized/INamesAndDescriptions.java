/*
 * Contract for an object holding two localized string sets, names and descriptions, whose creation
 * and copying run inside a persistent transaction passed in by the caller.
 */
package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

public interface INamesAndDescriptions
{
  void createAll(IPersistentTransaction tx, ILocalizedStrings languages, ILocalizedStrings defaultText);

  void copyFrom(IPersistentTransaction tx, INamesAndDescriptions original);
  
  ILocalizedStringsInternal names();
  
  ILocalizedStringsInternal descriptions();
}
