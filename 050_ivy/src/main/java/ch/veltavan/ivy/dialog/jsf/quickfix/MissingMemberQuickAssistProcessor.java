/*
 * Editor quick assist that reads the EL expression at the caret and finds the user dialog of the
 * active editor. A "data." expression becomes two attribute proposals, and a "logic." expression
 * becomes a method proposal and an event proposal. It uses the same prefixes as
 * MissingMemberResolutionGenerator, so the editor path and the marker path classify expressions
 * alike. When nothing applies it returns null rather than an empty array.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingMemberUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class MissingMemberQuickAssistProcessor implements IQuickAssistProcessor
{
  @Override
  public String getErrorMessage()
  {
    return null;
  }

  @Override
  public boolean canFix(Annotation annotation)
  {
    // Accepts every annotation and every context; whether anything is offered is decided only in
    // computeQuickAssistProposals.
    return true;
  }

  @Override
  public boolean canAssist(IQuickAssistInvocationContext invocationContext)
  {
    return true;
  }

  @Override
  public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext)
  {
    String content = invocationContext.getSourceViewer().getDocument().get();
    int offset = invocationContext.getOffset();
    // The caret offset is passed as both start and end, so extraction works from a single point
    // rather than a selected range.
    String extractedEl = MissingMemberUtil.extractEl(content, offset, offset);
    if (extractedEl == null)
    {
      return null;
    }
    // The dialog is looked up only after an EL expression was found; without a dialog no proposal
    // could be applied.
    IUserDialog userDialog = getDialogOfActiveEditor();
    if (userDialog == null)
    {
      return null;
    }
    return getCompletionProposals(extractedEl, userDialog);
  }

  private ICompletionProposal[] getCompletionProposals(String extractedEl, IUserDialog userDialog)
  {
    List<ICompletionProposal> completionProposals = new ArrayList<>();
    // Example: "data.person.name" leaves "person.name", which is offered once typed as String and
    // once without a type.
    if (Strings.CS.startsWith(extractedEl, MissingMemberResolutionGenerator.EL_DATACLASS_PREFIX))
    {
      String dataClassExpression = Strings.CS.removeStart(extractedEl, MissingMemberResolutionGenerator.EL_DATACLASS_PREFIX);
      completionProposals.add(new MissingDataAttributeProposal(userDialog, dataClassExpression, "String"));
      completionProposals.add(new MissingDataAttributeProposal(userDialog, dataClassExpression, null));
    }
    else
    {
      // The method proposal gets the remainder with parameters stripped by MissingMemberUtil,
      // while the event proposal gets the full remainder after "logic.".
      if (extractedEl.startsWith(MissingMemberResolutionGenerator.EL_LOGIC_PREFIX))
      {
        String expressionWithoutBeanName = Strings.CS.removeStart(extractedEl,
            MissingMemberResolutionGenerator.EL_LOGIC_PREFIX);
        completionProposals
                .add(new MissingMethodProposal(userDialog, MissingMemberUtil.stripMethodParameters(expressionWithoutBeanName)));
        completionProposals.add(new MissingEventProposal(userDialog, expressionWithoutBeanName));
      }
    }
    // An expression with neither prefix ends here with null, the same result as the earlier exits.
    if (completionProposals.isEmpty())
    {
      return null;
    }
    return completionProposals.toArray(new ICompletionProposal[0]);
  }

  private IUserDialog getDialogOfActiveEditor()
  {
    IUserDialog userDialog = null;
    // Chains through the active window, page and editor. Only file-backed editors yield a dialog;
    // any other input leaves the result null.
    IEditorInput editorInput = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
            .getEditorInput();
    if (editorInput instanceof FileEditorInput fileEditorInput)
    {
      userDialog = UserDialogNavigationUtil.getUserDialog(fileEditorInput.getFile());
    }
    return userDialog;
  }
}
