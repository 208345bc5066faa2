/*
 * Offers, as an editor completion proposal, to add a missing attribute to a user dialog's data
 * class. Applying it passes the expression and the optional type to MissingAttributeCreator and
 * does not edit the document text. The display string changes with whether a type was given, so
 * two proposals for the same expression can be offered side by side.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingAttributeCreator;
import ch.veltavan.ivy.project.DialogCompletor;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("deprecation")
public class MissingDataAttributeProposal implements ICompletionProposal
{
  /**
   * Loaded once when the class is initialised and shared by every instance; the cast assumes the
   * factory returns an SWT Image.
   */
  private static final Image ICON = (Image) IconFactory.get().getAttribute16();

  private final IUserDialog userDialog;
  private final String expression;
  /**
   * May be null, in which case the attribute is created without a stated type and the label drops
   * the "as" part.
   */
  private final String dataType;

  public MissingDataAttributeProposal(IUserDialog userDialog, String expression, String dataType)
  {
    this.userDialog = userDialog;
    this.expression = expression;
    this.dataType = dataType;
  }

  @Override
  public void apply(IDocument document)
  {
    try
    {
      // A new creator is built on each apply. Its checked failures are rethrown unchecked because
      // apply cannot declare them.
      MissingAttributeCreator missingAttributeCreator = new MissingAttributeCreator(userDialog);
      missingAttributeCreator.createNewAttribute(expression, dataType);
    }
    catch (DialogCompletor.CouldNotCompleteException | ResourceDataModelException e)
    {
      throw new IvyRuntimeException(e);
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
    return "Creates attribute " + expression + " in the Dataclass";
  }

  @Override
  public String getDisplayString()
  {
    // Example: dataType "String" gives "Create attribute as String", while null gives "Create
    // attribute".
    if (dataType != null)
    {
      return "Create attribute as " + dataType;
    }
    return "Create attribute";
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
