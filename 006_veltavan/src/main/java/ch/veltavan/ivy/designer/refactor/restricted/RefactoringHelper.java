package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.CopyRefactoringWizard;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.DeleteRefactoringWizard;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.MoveRefactoringWizard;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.RenameRefactoringWizard;

import org.eclipse.ltk.core.refactoring.participants.CopyProcessor;
import org.eclipse.ltk.core.refactoring.participants.CopyRefactoring;
import org.eclipse.ltk.core.refactoring.participants.DeleteProcessor;
import org.eclipse.ltk.core.refactoring.participants.DeleteRefactoring;
import org.eclipse.ltk.core.refactoring.participants.MoveProcessor;
import org.eclipse.ltk.core.refactoring.participants.MoveRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides methods, which run a given refactoring with their wizard page, dialog and operation.
 */
public class RefactoringHelper {

  /**
   * Only static methods; no instances.
   */
  private RefactoringHelper() {}

  /**
   * Shows a wizard to run the deletion refactoring operation.
   *
   * @param processor the processor wrapping the delete method
   * @param parentShell parent shell of the wizard, that will be opened
   * @param dialogTitle title of the refactoring wizard dialog
   * @throws InterruptedException if the operation was cancelled by the user
   */
  public static void runDeleteRefactoring(DeleteProcessor processor, Shell parentShell, String dialogTitle)
          throws InterruptedException {
    DeleteRefactoring refactoring = new DeleteRefactoring(processor);
    DeleteRefactoringWizard wizard = new DeleteRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);

    // Blocks until the wizard closes. The returned status code is not passed on, so callers only
    // learn of a cancel during the initial condition check, through InterruptedException.
    operation.run(parentShell, dialogTitle);
  }

  /**
   * Shows a wizard to run the rename refactoring operation.
   *
   * @param processor the processor wrapping the rename method
   * @param parentShell parent shell of the wizard, that will be opened
   * @param dialogTitle title of the refactoring wizard dialog
   * @throws InterruptedException if the operation was cancelled by the user
   */
  public static void runRenameRefactoring(RenameProcessor processor, Shell parentShell, String dialogTitle)
          throws InterruptedException {
    // Same flow as the delete variant, using the rename wizard.
    RenameRefactoring refactoring = new RenameRefactoring(processor);
    RefactoringWizard wizard = new RenameRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);

    operation.run(parentShell, dialogTitle);
  }

  /**
   * Shows a wizard to run the copy refactoring operation.
   *
   * @param processor the processor wrapping the copy method
   * @param parentShell parent shell of the wizard, that will be opened
   * @param dialogTitle title of the refactoring wizard dialog
   * @throws InterruptedException if the operation was cancelled by the user
   */
  public static void runCopyRefactoring(CopyProcessor processor, Shell parentShell, String dialogTitle)
          throws InterruptedException {
    // Same flow as the delete variant, using the copy wizard.
    CopyRefactoring refactoring = new CopyRefactoring(processor);
    CopyRefactoringWizard wizard = new CopyRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);

    operation.run(parentShell, dialogTitle);
  }

  /**
   * Shows a wizard to run the move refactoring operation.
   *
   * @param processor the processor wrapping the move method
   * @param parentShell parent shell of the wizard, that will be opened
   * @param dialogTitle title of the refactoring wizard dialog
   * @throws InterruptedException if the operation was cancelled by the user
   */
  public static void runMoveRefactoring(MoveProcessor processor, Shell parentShell, String dialogTitle)
          throws InterruptedException {
    // Same flow as the delete variant, using the move wizard.
    MoveRefactoring refactoring = new MoveRefactoring(processor);
    MoveRefactoringWizard wizard = new MoveRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);

    operation.run(parentShell, dialogTitle);
  }

}
