/*
 * Renames a reference within the override definitions of a project's override configuration file,
 * for one override kind. updateReferences checks whether the old reference is the overridden side
 * or the overriding side of an entry. It replaces that side while keeping its partner, and returns
 * false when neither holds. createUndo builds the same change with the old and new references
 * swapped.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.OverrideExistsAlreadyException;
import ch.veltavan.ivy.override.restricted.OverrideType;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.Change;

public class OverrideUpdateChange extends UpdateReferenceInRdmChange<IOverrideDefinitions>
{
  private final OverrideType overrideKind;

  public OverrideUpdateChange(IFile overrideConfigurationFile, String oldRef, String newRef, OverrideType overrideKind)
  {
    // In MessageFormat the doubled quotes produce literal single quotes around the project name.
    super(MessageFormat.format("Update {0} override definition in project ''{1}''", overrideKind.getDisplayName().toLowerCase(), 
            overrideConfigurationFile.getProject().getName()),
            overrideConfigurationFile, oldRef, newRef);
    this.overrideKind = overrideKind;
  }
  
  @Override
  protected boolean updateReferences(IOverrideDefinitions overrideDefinitions)
  {
    final var oldRef = getOldReference();
    // The overridden side is checked first, so a reference that is both overridden and overriding
    // only has its overridden entry updated.
    if (overrideDefinitions.isOverridden(oldRef, this.overrideKind))
    {
      updateOverridden(overrideDefinitions);
    }
    else if (overrideDefinitions.isOverriding(oldRef, this.overrideKind))
    {
      updateOverriding(overrideDefinitions);
    }
    else
    {
      // no override entry has changed. No changes required.
      return false;
    }
    return true;
  }

  private void updateOverridden(IOverrideDefinitions overrideDefinitions)
  {
    String originalId = getOldReference();
    // Example: with entry A overridden by B and A renamed to C, B is read, the entry keyed by A is
    // removed, and C overridden by B is added.
    String replacementId = overrideDefinitions.getOverride(originalId, this.overrideKind);
    overrideDefinitions.removeOverride(originalId, this.overrideKind);
    try
    {
      // OverrideExistsAlreadyException is caught and ignored, and updateReferences still returns
      // true.
      overrideDefinitions.addOverride(getNewReference(), replacementId, this.overrideKind);
    }
    catch(OverrideExistsAlreadyException e)
    {  
    }
  }
  
  private void updateOverriding(IOverrideDefinitions overrideDefinitions)
  {
    String replacementId = getOldReference();
    // Example: with entry A overridden by B and B renamed to D, A is looked up, the entry keyed by
    // A is removed, and A overridden by D is added.
    String originalId = overrideDefinitions.getOverridden(replacementId, this.overrideKind);
    overrideDefinitions.removeOverride(originalId, this.overrideKind);
    try
    {
      overrideDefinitions.addOverride(originalId, getNewReference(), this.overrideKind);
    }
    catch(OverrideExistsAlreadyException e)
    {  
    }
  }

  @Override
  protected Change createUndo()
  {
    // The undo swaps old and new references; the cast relies on the modified resource being the
    // IFile given to the constructor.
    return new OverrideUpdateChange((IFile) getModifiedResource(), getNewReference(), getOldReference(), this.overrideKind);
  }
}
