/*
 * Watches quick-assist proposals that create a missing data attribute, logic method or logic
 * event, and tells registered listeners where the new member is referenced in the source. start()
 * hooks this object into the viewer's quick-assist assistant. selectionChanged records the member
 * expression for the highlighted proposal, taken from the EL at the invocation offset, and
 * applied() uses that stored name to find its occurrences in the document text and fire a
 * MissingMemberEvent. The two callbacks share fCompletingMember, so applied reports only after a
 * missing-member proposal was selected. dispose() unhooks and clears all state.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.quickfix;

import ch.veltavan.ivy.designer.webeditor.editors.se.quickfix.MissingMemberEvent.MissingMemberType;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.quickfix.MissingDataAttributeProposal;
import ch.veltavan.ivy.dialog.jsf.quickfix.MissingEventProposal;
import ch.veltavan.ivy.dialog.jsf.quickfix.MissingMethodProposal;
import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingMemberUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionListenerExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.source.SourceViewer;

/**
 * Listen when a proposal's action is applied and notify to listeners (see <code>IMissingMemberCreatedListener</code>)
 * when an missing member is created.
 */
public class MissingMemberCompletionListener implements ICompletionListener, ICompletionListenerExtension2
{
  private IQuickAssistAssistant fQuickAssistAssistant;
  private SourceViewer fSourceViewer;
  private List<IMissingMemberCreatedListener> fListeners = new ArrayList<IMissingMemberCreatedListener>();
  /**
   * Member name without its "data." or "logic." prefix, set by selectionChanged and read by
   * applied; null or empty means nothing to report.
   */
  private String fCompletingMember;

  /**
   * Must run before any assist callback, since selectionChanged and applied dereference
   * fSourceViewer.
   */
  public void start(SourceViewer sourceViewer)
  {
    this.fSourceViewer = sourceViewer;
    fQuickAssistAssistant = sourceViewer.getQuickAssistAssistant();
    fQuickAssistAssistant.addCompletionListener(this);
  }

  public void addMissingMemberCompletionListener(IMissingMemberCreatedListener listener)
  {
    // Duplicates are ignored so a listener is notified at most once per event.
    if (!fListeners.contains(listener))
    {
      fListeners.add(listener);
    }
  }

  public void removeMissingMemberCompletionListener(IMissingMemberCreatedListener listener)
  {
    fListeners.remove(listener);
  }

  @Override
  public void applied(ICompletionProposal proposal)
  {
    // Guards the case where no missing-member proposal was selected, or the member name could not
    // be extracted.
    if (StringUtils.isEmpty(fCompletingMember))
    {
      return;
    }
    MissingMemberType type = getMissingMemberType(proposal);
    if (type != null)
    {
      String content = fSourceViewer.getDocument().get();
      List<Integer> allMemberOffsets;
      if (type.equals(MissingMemberType.DataAttribute))
      {
        // Data attributes and logic members are searched with differently built expressions.
        allMemberOffsets = getAllStartOffsetOfAttributes(fCompletingMember, content);
      }
      else
      {
        allMemberOffsets = getAllStartOffsetOfLogics(fCompletingMember, content);
      }
      MissingMemberEvent event = new MissingMemberEvent(allMemberOffsets, type, fCompletingMember);
      notifyListeners(event);
    }
  }

  private List<Integer> getAllStartOffsetOfAttributes(String extractedEl, String content)
  {
    String expression = "data." + extractedEl;
    expression = BindingUtil.getExpression(expression);
    // The last character of the built expression is dropped before searching, so matches are not
    // bound to that character.
    expression = expression.substring(0, expression.length() - 1);
    return getAllOffsetMatch(content, expression);
  }

  private List<Integer> getAllStartOffsetOfLogics(String extractedEl, String content)
  {
    String expression = "logic." + extractedEl;
    expression = BindingUtil.getExpression(expression);
    return getAllOffsetMatch(content, expression);
  }

  private List<Integer> getAllOffsetMatch(String content, String expression)
  {
    List<Integer> memberOffsets = new ArrayList<>();
    int anchorOffSet = 1;
    // Collects every non-overlapping occurrence: after a match the search resumes at its end.
    // Example: a 5-character expression found at 10 and 30 gives [10, 30], with the second search
    // starting at 15.
    while (anchorOffSet > 0)
    {
      int matchElIndex = content.indexOf(expression, anchorOffSet);
      if (matchElIndex > 0)
      {
        memberOffsets.add(matchElIndex);
        anchorOffSet = matchElIndex + expression.length();
      }
      else
      {
        break;
      }
    }
    return memberOffsets;
  }

  private void notifyListeners(MissingMemberEvent event)
  {
    for (IMissingMemberCreatedListener listener : fListeners)
    {
      listener.onMissingMemberCreated(event);
    }
  }

  private MissingMemberType getMissingMemberType(ICompletionProposal proposal)
  {
    if (proposal instanceof MissingMethodProposal)
    {
      return MissingMemberType.LogicMethod;
    }
    if (proposal instanceof MissingEventProposal)
    {
      return MissingMemberType.LogicEvent;
    }
    if (proposal instanceof MissingDataAttributeProposal)
    {
      return MissingMemberType.DataAttribute;
    }
    return null;
  }

  /**
   * Strips the bean prefix: "data.person.name" becomes "person.name", and for a logic method the
   * parameters are also removed by MissingMemberUtil. Any other prefix yields null, which later
   * makes applied return early.
   */
  private String getMemberExpression(String extractedEl, MissingMemberType missingMemberType)
  {
    if (StringUtils.startsWith(extractedEl, "data."))
    {
      return StringUtils.removeStart(extractedEl, "data.");
    }
    if (extractedEl.startsWith("logic."))
    {
      String expressionWithoutBeanName = StringUtils.removeStart(extractedEl, "logic.");
      if (MissingMemberType.LogicMethod.equals(missingMemberType))
      {
        return MissingMemberUtil.stripMethodParameters(expressionWithoutBeanName);
      }
      return expressionWithoutBeanName;
    }
    return null;
  }

  public void dispose()
  {
    // The null check lets dispose run safely when start was never called or dispose runs twice.
    if (fQuickAssistAssistant != null)
    {
      fQuickAssistAssistant.removeCompletionListener(this);
      fQuickAssistAssistant = null;
    }
    fCompletingMember = null;
    fSourceViewer = null;
    fListeners.clear();
  }

  @Override
  public void assistSessionEnded(ContentAssistEvent event)
  {
    // do nothing
  }

  @Override
  public void assistSessionStarted(ContentAssistEvent event)
  {
    // do nothing
  }

  @Override
  public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
  {
    // Selections of unrelated proposals leave fCompletingMember unchanged.
    MissingMemberType missingMemberType = getMissingMemberType(proposal);
    if (missingMemberType == null)
    {
      return;
    }

    String content = fSourceViewer.getDocument().get();
    // The EL is read at the offset where quick assist was invoked, not at the selected proposal.
    int completionOffset = fSourceViewer.getQuickAssistInvocationContext().getOffset();
    String extractedEl = MissingMemberUtil.extractEl(content, completionOffset, completionOffset);
    String memberExpression = getMemberExpression(extractedEl, missingMemberType);
    if (MissingMemberType.DataAttribute.equals(missingMemberType))
    {
      IUserDialog activeDialog = BindingUtil.getUserDialogOfActiveEditor();
      // For data attributes the name is reduced by BindingUtil against the active editor's user
      // dialog to the member that does not exist yet.
      memberExpression = BindingUtil.getNotExistingMember(activeDialog, memberExpression);
    }
    fCompletingMember = memberExpression;
  }

}
