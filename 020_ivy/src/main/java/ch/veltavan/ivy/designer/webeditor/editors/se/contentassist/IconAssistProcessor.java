/*
 * Quick-assist processor that offers the icon browser when the cursor is on the value of an icon
 * attribute of a node that PrimefacesHelper.isPButton accepts. It finds the DOM node at the
 * invocation offset and checks both the node and the text region. It then reads the attribute text
 * under the cursor and gives the node and that text to one IconBrowserProposal.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.contentassist;

import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.TextRegionUtil;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconAssistProcessor implements IQuickAssistProcessor
{
  @Override
  public boolean canAssist(IQuickAssistInvocationContext invocationContext)
  {
    // This always says yes. The real filtering is done in computeQuickAssistProposals, which
    // returns null when nothing applies.
    return true;
  }

  @Override
  public boolean canFix(Annotation annotation)
  {
    return false;
  }

  @Override
  public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext)
  {
    ISourceViewer sourceViewer = invocationContext.getSourceViewer();
    int offset = invocationContext.getOffset();
    Node node = TextRegionUtil.getCurrentNode(sourceViewer.getDocument(), offset);
    if (node == null)
    {
      // Null, not an empty array, means there are no proposals, both here and on the fall-through
      // path below.
      return null;
    }
    boolean hoverOnIconValueRegion = TextRegionUtil.isHoverOnValueRegion(sourceViewer.getDocument(), offset, "icon");
    // Both tests must pass: a cursor on another attribute of the same button, or on an icon
    // attribute of another tag, reaches the null below.
    if (PrimefacesHelper.isPButton(node) && hoverOnIconValueRegion)
    {
      ITextRegion focusingRegion = TextRegionUtil.getFocusingRegion(sourceViewer.getDocument(), offset);
      String icon = TextRegionUtil.getAttributeValue(invocationContext.getSourceViewer(), focusingRegion, offset);
      return new ICompletionProposal[] { new IconBrowserProposal((Element) node, icon) };
    }
    return null;
  }

  @Override
  public String getErrorMessage()
  {
    return "";
  }
}
