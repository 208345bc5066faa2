/*
 * Workbench action that opens the combine refactoring wizard for the fields the user selected.
 * Each run builds fresh parameters and a new wizard, so no state carries over between invocations.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.ui;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ui.IWorkbenchSite;

public final class DataClassCombineRefactoringAction extends Action
{

  private static final String REFACTORING_DIALOG_INIT_FAILED_TITLE = "Can not start extract Data Class attributes refactoring";
  private final IWorkbenchSite site;
  private final List<IDataClassField> selectedFields;

  public DataClassCombineRefactoringAction(IWorkbenchSite site, List<IDataClassField> selectedFields)
  {
    super("Combine to DataClass");
    this.site = site;
    this.selectedFields = selectedFields;
  }

  @Override
  public boolean isEnabled()
  {
    // Combining needs at least two fields, so a selection of one or none disables the action.
    if (selectedFields.size() > 1)
    {
      return true;
    }
    return false;
  }

  @Override
  public void run()
  {
    var parameters = new DataClassCombineParameters(selectedFields);
    var wizard = new DataClassCombineRefactoringWizard(parameters);
    var operation = new RefactoringWizardOpenOperation(wizard);
    try
    {
      // Opens the wizard on the site's shell, and the title labels the message shown if starting
      // the refactoring fails. An interruption is rethrown unchecked because run cannot declare
      // checked exceptions.
      operation.run(site.getShell(), REFACTORING_DIALOG_INIT_FAILED_TITLE);
    }
    catch (InterruptedException ex)
    {
      throw new RuntimeException("Failed to open the data class combine refactoring wizard.", ex);
    }
  }

}
