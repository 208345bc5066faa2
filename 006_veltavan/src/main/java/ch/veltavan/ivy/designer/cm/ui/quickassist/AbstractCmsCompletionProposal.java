/*
 * Base for content assist proposals that replace the text selection captured by
 * CmsCompletionProposalFactory with an expression for a content object the subclass picks. Both
 * apply methods go through replaceText. getCmsCoToInsert supplies the object, the factory's
 * expression generator converts it, and the result overwrites the stored range. The viewer variant
 * then places the caret, by default as an empty selection at the start of the replaced range,
 * which subclasses can change by overriding setSelection.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.IvyRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public abstract class AbstractCmsCompletionProposal implements ICompletionProposal, ICompletionProposalExtension2
{
  /**
   * One image is shared by all instances and is loaded on the first getImage call.
   */
  private static Image cmsImage;

  private final ITextSelection textSelection;
  private final CmsCompletionProposalFactory.ICmsCoExpressionGenerator expressionGenerator;
  protected String parentUri;
  protected String name;
  protected String content;

  public AbstractCmsCompletionProposal(CmsCompletionProposalFactory factory, String parentUri, String name)
  {
    // The default content is the selected text with whitespace trimmed and collapsed; for example
    // "  a\n  b " becomes "a b".
    this(factory, parentUri, name,
            StringUtils.normalizeSpace(factory.getTextSelection().getText()));
  }

  public AbstractCmsCompletionProposal(CmsCompletionProposalFactory factory, String parentUri, String name, String content)
  {
    this.textSelection = factory.getTextSelection();
    this.expressionGenerator = factory.getExpressionGenerator();
    this.parentUri = parentUri;
    this.name = name;
    this.content = content;
  }

  @Override
  public final void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
  {
    String replacement = replaceText(viewer.getDocument());
    if (replacement != null)
    {
      // A null replacement means nothing was inserted, so the selection is left as it was.
      setSelection(viewer, textSelection.getOffset(), replacement);
    }
  }

  private String replaceText(IDocument document)
  {
    try
    {
      String replacement = null;
      var selected = getCmsCoToInsert();
      // A null object from the subclass cancels the insertion and leaves the document unchanged.
      if (selected != null)
      {
        replacement = expressionGenerator.convertToExpression(selected);
        document.replace(textSelection.getOffset(), textSelection.getLength(), replacement);
      }
      return replacement;
    }
    catch (Exception ex)
    {
      // Any failure is wrapped with the proposal's display string, including a
      // BadLocationException from replace when the stored range no longer fits the document.
      throw new IvyRuntimeException("Could not appply completion proposal: " + getDisplayString(), ex);
    }
  }

  @Override
  public final void apply(IDocument document)
  {
    replaceText(document);
  }

  protected abstract SelectedContentObject getCmsCoToInsert();
  
  protected void setSelection(ITextViewer viewer, int offset, String replacement)
  {
    viewer.setSelectedRange(offset, 0);
  }

  /**
   * Returning null tells the content assistant not to set a new selection after apply(IDocument).
   */
  @Override
  public Point getSelection(IDocument document)
  {
    return null;
  }

  @Override
  public Image getImage()
  {
    if (cmsImage==null)
    {
      cmsImage = (Image) IconFactory.get().getCms16();
    }
    return cmsImage;
  }

  @Override
  public IContextInformation getContextInformation()
  {
    return null;
  }

  @Override
  public void selected(ITextViewer viewer, boolean smartToggle)
  {}

  @Override
  public void unselected(ITextViewer viewer)
  {}

  /**
   * Always true, so the proposal stays listed whatever is typed after the list opens.
   */
  @Override
  public boolean validate(IDocument document, int offset, DocumentEvent event)
  {
    return true;
  }

  @Override
  public String toString()
  {
    return getDisplayString();
  }
}
