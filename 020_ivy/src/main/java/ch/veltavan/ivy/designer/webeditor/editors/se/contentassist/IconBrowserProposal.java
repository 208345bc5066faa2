/*
 * Completion proposal that opens the icon browser for a host element when applied. It writes the
 * result straight into that element's icon attribute, not into the text document passed to apply.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.contentassist;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowser;
import ch.veltavan.ivy.designer.webeditor.helpers.ImageHelper;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class IconBrowserProposal implements ICompletionProposal
{
  private static final String ADDITIONAL_PROPOSAL_INFO = "Icon Browser currently supports two kinds of icon Font Awesome and JQuery UI.";
  private static final String DISPLAY_STRING = "Select icon in Icon Browser";
  private Element fHostElement;
  /**
   * Attribute text found at the cursor, given to the browser as its starting value.
   */
  private String fKeyword;

  public IconBrowserProposal(Element hostElement, String keyword)
  {
    fHostElement = hostElement;
    fKeyword = keyword;
  }

  @Override
  public void apply(IDocument document)
  {
    // Display.getCurrent returns null when called off the UI thread, so apply has to run on the UI
    // thread.
    Shell shell = Display.getCurrent().getActiveShell();
    IconBrowser iconDialog = new IconBrowser(shell, fHostElement, fKeyword);
    int open = iconDialog.open();
    // OK sets the attribute to the chosen icon in CSS form, the removal code deletes the
    // attribute, and any other code, such as cancel, leaves the element unchanged.
    if (open == Window.OK)
    {
      fHostElement.setAttribute("icon", iconDialog.getIconAsCss());
    }
    else if (open == 3) // icon removed in the browser
    {
      fHostElement.removeAttribute("icon");
    }
  }

  @Override
  public Point getSelection(IDocument document)
  {
    // Null means no new selection is set after the proposal is applied.
    return null;
  }

  @Override
  public String getAdditionalProposalInfo()
  {
    return ADDITIONAL_PROPOSAL_INFO;
  }

  @Override
  public String getDisplayString()
  {
    return DISPLAY_STRING;
  }

  @Override
  public Image getImage()
  {
    return ImageHelper.getIconBrowserImage(Display.getCurrent());
  }

  @Override
  public IContextInformation getContextInformation()
  {
    return null;
  }

}
