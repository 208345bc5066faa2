package ch.veltavan.ivy.designer.refactor.internal.ui.actions;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.project.internal.IvyProjectNature;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Base command handler for one fixed RefactoringOperation. Enablement and execution both ask
 * RefactoringRunnerProvider for a runner for that operation and the selection.
 */
public abstract class AbstractRefactoringHandler extends AbstractHandler
{
  private static final String DEFAULT_ERROR_TITLE = "Refactoring Error";

  private final RefactoringOperation fRefactoringOp;

  protected AbstractRefactoringHandler(RefactoringOperation refactoringOp)
  {
    fRefactoringOp = refactoringOp;
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    // Always returns null. Errors are shown in a dialog and not passed on as an
    // ExecutionException.
    delegateRefactoring(HandlerUtil.getCurrentSelection(event), HandlerUtil.getActiveSite(event));
    return null;
  }

  /**
   * @param selection A valid selection
   * @param workbenchSite
   */
  public void delegateRefactoring(ISelection selection, IWorkbenchSite workbenchSite)
  {
    try
    {
      Optional<IRefactoringRunner> runner =
              RefactoringRunnerProvider.getInstance().getRefactoringRunner(fRefactoringOp, selection);
      // If no runner matches, nothing happens and no message is shown.
      if(runner.isPresent())
      {
        runner.get().runRefactoring(fRefactoringOp, selection, workbenchSite);
      }
    }
    catch (InterruptedException ex)
    {
      // Only InterruptedException is reported. The title comes from the subclass, and the message
      // is the exception message, which may be null.
      String[] titleAndMessage = new String[2];
      getErrorTitleAndMessage(selection, ex, titleAndMessage);
      MessageDialog.openError(workbenchSite.getShell(), titleAndMessage[0], titleAndMessage[1]);
    }
  }

  /**
   * @param selection the current selection (getCurrentSelection(event))
   * @param ex a plain Exception
   * @param titleAndMessage Output variable: first element will be set to the dialog title, second
   *          to the message.
   */
  protected void getErrorTitleAndMessage(ISelection selection, Exception ex,
          String[] titleAndMessage)
  {
    titleAndMessage[0] = DEFAULT_ERROR_TITLE;
    titleAndMessage[1] = ex.getMessage();
  }

  @Override
  public void setEnabled(Object evaluationContext)
  {
    // A context that is not an IEvaluationContext leaves the current enabled state as it is.
    if (evaluationContext instanceof IEvaluationContext)
    {
      Object selection = ((IEvaluationContext) evaluationContext).getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
      if (selection instanceof ISelection)
        setBaseEnabled(canRefactor((ISelection) selection));
      else
        setBaseEnabled(false);
    }
  }

  /**
   * Method is called in the {@link #setEnabled(Object)} method to determine the initial and dynamic
   * state of the refactoring
   * 
   * @param selection any selection
   * 
   * @return <code>true</code> if this {@link AbstractRefactoringHandler} can refactor on the
   *         provided selection. The default implementation checks if the selection is a single
   *         selection, an Ivy Project Nature is present for the project of the first selected
   *         resource and a refactoring runner exists for the selection.
   */
  public boolean canRefactor(ISelection selection)
  {
    // A multi-selection is always rejected, and a selection without a resource returns false.
    if (EclipseSelectionUtil.isMultiSelection(selection))
      return false;
    IResource resource = EclipseSelectionUtil.getFirstResource(selection);
    if (resource != null && hasIvyNature(resource.getProject()))
    {
      return hasRunner(selection);
    }
    return false;
  }

  /**
   * @param selection
   * @return {@code true} if there is any refactoring runner for the given selection. {@code false}
   *         otherwise.
   */
  protected final boolean hasRunner(ISelection selection)
  {
    // Final, so every subclass check uses the same provider lookup that delegateRefactoring uses
    // to run.
    return RefactoringRunnerProvider.getInstance()
            .getRefactoringRunner(fRefactoringOp, selection).isPresent();
  }

  /**
   * @param project
   * @return <code>true</code> if the project has an ivy project nature
   */
  protected static boolean hasIvyNature(IProject project)
  {
    return IvyProjectNature.isPresent(project);
  }
}
