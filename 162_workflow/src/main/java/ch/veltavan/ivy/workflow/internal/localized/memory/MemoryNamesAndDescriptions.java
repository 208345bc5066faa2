/*
 * Keeps a pair of in-memory localized string containers, one for names and one for descriptions,
 * both bound to the same workflow context. Both the create path and the copy path delegate to
 * MemoryLocalizedStrings.copyFrom, which rebuilds each container with one entry per workflow
 * locale.
 */
package ch.veltavan.ivy.workflow.internal.localized.memory;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedStringsInternal;
import ch.veltavan.ivy.workflow.internal.localized.INamesAndDescriptions;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

public class MemoryNamesAndDescriptions implements INamesAndDescriptions
{
  private final MemoryLocalizedStrings names;
  private final MemoryLocalizedStrings descriptions;
  
  public MemoryNamesAndDescriptions(WorkflowContext context)
  {
    this.names = new MemoryLocalizedStrings(context);
    this.descriptions = new MemoryLocalizedStrings(context);
  }

  @Override
  public void createAll(IPersistentTransaction tx, ILocalizedStrings initNames, ILocalizedStrings initDescriptions)
  {
    names.copyFrom(initNames);
    descriptions.copyFrom(initDescriptions);
  }
  
  @Override
  public void copyFrom(IPersistentTransaction tx, INamesAndDescriptions namesAndDescriptions)
  {
    names.copyFrom(namesAndDescriptions.names());
    descriptions.copyFrom(namesAndDescriptions.descriptions());
  }
  
  @Override
  public ILocalizedStringsInternal names()
  {
    // Returns the live container, so writes through it change this object's names.
    return names;
  }
  
  @Override
  public ILocalizedStringsInternal descriptions()
  {
    return descriptions;
  }
}
