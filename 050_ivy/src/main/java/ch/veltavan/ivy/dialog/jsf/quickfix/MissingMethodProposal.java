/*
 * Completion proposal that creates a method for a user dialog. Applying it passes the dialog's
 * resource and the method name to MissingMethodCreator and does not change the document text.
 * Unlike the attribute and event proposals, apply has no checked exception to wrap.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingMethodCreator;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("deprecation")
public class MissingMethodProposal implements ICompletionProposal
{
  /**
   * The 16-pixel icon is shared by all instances and fetched once when the class is initialised.
   */
  private static final Image ICON = (Image) IconFactory.get().getElementInto(Size.SIZE_16);

  private final IUserDialog userDialog;
  /**
   * The quick assist strips method parameters from the name before constructing this proposal.
   */
  private final String methodName;

  public MissingMethodProposal(IUserDialog userDialog, String methodName)
  {
    this.userDialog = userDialog;
    this.methodName = methodName;
  }

  @Override
  public void apply(IDocument document)
  {
    // A new creator is built from the dialog's resource on each apply.
    MissingMethodCreator missingMethodCreator = new MissingMethodCreator(userDialog.getResource());
    missingMethodCreator.createMethod(methodName);
  }

  @Override
  public Point getSelection(IDocument document)
  {
    return null; // Select nothing
  }

  @Override
  public String getAdditionalProposalInfo()
  {
    return "Creates method " + methodName;
  }

  @Override
  public String getDisplayString()
  {
    return "Create method";
  }

  @Override
  public Image getImage()
  {
    return ICON;
  }

  @Override
  public IContextInformation getContextInformation()
  {
    return null;
  }
}
