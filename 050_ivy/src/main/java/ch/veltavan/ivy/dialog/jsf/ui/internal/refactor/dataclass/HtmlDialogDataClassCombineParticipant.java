/*
 * Takes part in the data class combine refactoring by contributing one change that updates HTML
 * dialog views, using the participant's combine parameters.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.dataclass;

import ch.veltavan.ivy.designer.dataClasses.ui.refactor.CombineParticipant;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;

public class HtmlDialogDataClassCombineParticipant extends CombineParticipant
{

  @Override
  public String getName()
  {
    return "Html Dialog Pariticipant for Data Class Combine Refactoring";
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // All view updates are built by HtmlDialogViewChange from the same parameters.
    return new HtmlDialogViewChange(getParameters());
  }

}
