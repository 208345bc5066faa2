package ch.veltavan.ivy.designer.refactor.restricted;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Interface, which allows to register a custom refactoring runner for deletion, copy, rename or move refactoring
 * {@link org.eclipse.ltk.ui.refactoring.RefactoringWizard wizard} calls. The initiation of a refactor, which was provided by this API, cannot be
 * controlled by any mean other than the registered runner and may lead to custom behaviour and/or visuals during that
 * refactoring (e.g. it does not need to show the refactoring wizard to be run). Refactoring the same artifact/rdm using default runners and{@link RefactoringRunnerProvider#registerRefactoringRunner(RefactoringOperation, IRefactoringRunner) registered runners} may lead to running multiple runners and/or wizards.<br/>
 * <p>
 * Runners can be registered with a certain priority ({@link #priority()}), making them potentially more meaningful
 * than other registered runners. It is up to the designer, how to handle cases, where multiple runners with equal
 * priorities could run a certain operation.
 *
 */
public interface IRefactoringRunner {

  /**
   * Triggers the logic of the registered runner to initiate a refactoring of a certain
   * {@link RefactoringOperation operation} on a {@link ISelection given selection}. This method will only be called,
   * if {@link #canRefactor(RefactoringOperation, ISelection)} has returned true for the {@link RefactoringOperation} and {@link ISelection}.
   *
   * @param op {@link RefactoringOperation} to run on the {@link ISelection}
   * @param selection on which the {@link RefactoringOperation} will be run
   * @param site the site, on which the refactoring will be run
   * @throws InterruptedException if the user cancels the operation
   */
  void runRefactoring(RefactoringOperation op, ISelection selection, IWorkbenchSite site) throws InterruptedException;

  /**
   * Checks to the capabilites of the registered runner to execute the refactoring operation with a selection.
   *
   * @param op {@link RefactoringOperation} to run on the {@link ISelection}
   * @param selection the selection on which the operation will be run
   * @return true, if the runner can handle the operation with the given selection
   */
  boolean canRefactor(RefactoringOperation op, ISelection selection);

  /**
   * The priority of that runner. Runners with higher priorities will be taken into account, before running lower priorities.
   * Registered refactoring runners with the same priority will be evaluated in arbitrary order.
   *
   * @return the priority of the runner. Higher numbers indicate a higher priority and will lead to the earlier evaluation of that runner,
   * compared to other registered runners. If not overwritten, the runner uses priority zero, which is the default.
   */
  default int priority() {
    // Zero is the default. A runner meant to come before runners that keep the default must return
    // a positive value; a negative value places it after them. RefactoringRunnerProvider sorts
    // with a stable sort, so runners with the same priority keep their registration order.
    return 0;
  }

}
