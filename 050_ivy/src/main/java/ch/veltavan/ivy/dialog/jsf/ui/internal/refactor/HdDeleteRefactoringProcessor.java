/*
 * Adds override definitions to the delete processor's broken-reference search when they point at
 * the HTML dialog being deleted. The inherited references are copied into a new set. The dialog
 * for getResource() is then looked up, and each override definition of type HTML_DIALOG found for
 * its project and id becomes one BrokenReference on the definition's resource. Persistence and
 * resource-data-model failures are rethrown unchecked as IvyRuntimeException.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.ivy.designer.dialog.ui.refactor.AbstractUdDeleteRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.BrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;

@SuppressWarnings("restriction")
public class HdDeleteRefactoringProcessor extends AbstractUdDeleteRefactoringProcessor<IProjectUserDialog>
{
  public HdDeleteRefactoringProcessor(List<IProjectUserDialog> userDialogs)
  {
    super(userDialogs);
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    // A new HashSet lets additions happen without touching the inherited set, and equal references
    // collapse into one entry.
    Set<IBrokenReference> brokenReferences = new HashSet<>(super.searchBrokenReferences());
    try
    {
      IUserDialog userDialog = UserDialogUtil.findUserDialog(getResource());
      // When no dialog is found for the resource, only the inherited references are returned.
      if (userDialog != null)
      {
        addBrokenOverrideDefinitions(brokenReferences, RefactorUtil
                .getBrokenOverrideDefinitions(userDialog.project(), userDialog.getId(), OverrideType.HTML_DIALOG, null));
      }
      return brokenReferences;
    }
    catch (PersistencyException | ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private static void addBrokenOverrideDefinitions(Set<IBrokenReference> warnings,
          List<IOverrideDefinitions> overrideDefinitions)
  {
    for (IOverrideDefinitions overrideDefinition : overrideDefinitions)
    {
      // In MessageFormat the doubled quotes produce one literal quote, so project demo gives: From
      // override definition in project 'demo' to deleted html dialog.
      String message = "From override definition in project ''{0}'' to deleted html dialog";
      message = MessageFormat.format(message, new Object[] { overrideDefinition.project().name() });
      IResource overrideConfigResource = overrideDefinition.getResource();
      warnings.add(new BrokenReference(message, overrideConfigResource));
    }
  }
}
