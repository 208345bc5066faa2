/*
 * Content-assist computer that adds one icon browser proposal when the invocation offset is inside
 * the value of an icon attribute on a node that PrimefacesHelper.isPButton accepts. It returns an
 * empty list when FX support is missing or when the position does not match. It keeps no state
 * between sessions, so sessionStarted and sessionEnded do nothing.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.contentassist;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.TextRegionUtil;
import ch.veltavan.ivy.designer.webeditor.helpers.ObjectCaster;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;
import org.eclipse.wst.sse.ui.contentassist.ICompletionProposalComputer;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public class IconCompletionProposalComputer implements ICompletionProposalComputer
{

  @Override
  public void sessionStarted()
  {
  }

  @Override
  public List<ICompletionProposal> computeCompletionProposals(CompletionProposalInvocationContext context,
          IProgressMonitor monitor)
  {
    // Checked first, so without FX support no DOM or text lookups are done.
    if (!WebEditor.hasFxSupport())
    {
      return Collections.emptyList();
    }
    
    IndexedRegion region = ContentAssistUtils.getNodeAt(context.getViewer(), context.getInvocationOffset());

    Node currentNode = ObjectCaster.tryCast(region, Node.class);
    int focusOffset = context.getInvocationOffset();
    ITextViewer textViewer = context.getViewer();
    IDocument document = textViewer.getDocument();
    boolean hoverOnIconValueRegion = TextRegionUtil.isHoverOnValueRegion(document, focusOffset, "icon");
    if (PrimefacesHelper.isPButton(currentNode) && hoverOnIconValueRegion)
    {
      // Both tests must pass: a cursor on another attribute of the same button, or on an icon
      // attribute of another tag, gets the empty list below.
      return Arrays.<ICompletionProposal> asList(createIconBrowserProposal(textViewer, focusOffset));
    }

    return Collections.emptyList();
  }

  @Override
  public List<ICompletionProposal> computeContextInformation(
          CompletionProposalInvocationContext completionProposalInvocationContext, IProgressMonitor progressMonitor)
  {
    // Only completion proposals are given; no context information is.
    return Collections.emptyList();
  }

  @Override
  public String getErrorMessage()
  {
    return "";
  }

  @Override
  public void sessionEnded()
  {
  }

  /**
   * Looks up the node at the offset again instead of taking it from the caller. Then it reads the
   * attribute text in the region under the cursor and wraps both in a proposal. It is called only
   * after the button and region checks have passed.
   */
  private IconBrowserProposal createIconBrowserProposal(ITextViewer textViewer, int focusOffset)
  {
    IndexedRegion region = ContentAssistUtils.getNodeAt(textViewer, focusOffset);

    Node currentNode = ObjectCaster.tryCast(region, Node.class);
    ITextRegion focusingRegion = TextRegionUtil.getFocusingRegion(textViewer.getDocument(), focusOffset);
    String icon = TextRegionUtil.getAttributeValue(textViewer, focusingRegion, focusOffset);

    return new IconBrowserProposal((Element)currentNode, icon);
  }

}
