/*
 * Completion proposal that creates a named event for a user dialog. Applying it passes the
 * dialog's resource and the name to MissingEventCreator and does not edit the document.
 * MissingEventQuickFix reaches the same creator from a marker instead of from the open editor.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingEventCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("deprecation")
public class MissingEventProposal implements ICompletionProposal
{
  /**
   * Shared by all instances; the 16-pixel icon is fetched once when the class is initialised.
   */
  private static final Image ICON = (Image) IconFactory.get().getWindowDialog(Size.SIZE_16);

  private final IUserDialog userDialog;
  /**
   * Used exactly as given. The quick assist passes the whole text after the logic prefix without
   * stripping parameters, unlike what it passes to the method proposal.
   */
  private final String eventName;

  public MissingEventProposal(IUserDialog userDialog, String eventName)
  {
    this.userDialog = userDialog;
    this.eventName = eventName;
  }

  @Override
  public void apply(IDocument document)
  {
    try
    {
      // The creator works on the dialog's resource, not on the dialog object itself.
      MissingEventCreator missingEventCreator = new MissingEventCreator(userDialog.getResource());
      missingEventCreator.createEvent(eventName);
    }
    catch (ResourceDataModelException ex)
    {
      // Rewrapped unchecked because apply cannot throw a checked exception.
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  public Point getSelection(IDocument document)
  {
    return null; // Select nothing
  }

  @Override
  public String getAdditionalProposalInfo()
  {
    return "Creates event " + eventName;
  }

  @Override
  public String getDisplayString()
  {
    return "Create event";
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
