/*
 * Marker resolution that adds a missing attribute, optionally typed, to the data class of the user
 * dialog that owns the marked resource. The dialog is resolved only when the fix runs, and the
 * work is handed to MissingAttributeCreator.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingAttributeCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;

public class MissingDataAttributeQuickFix implements IMarkerResolution
{
  private final String dataClassExpression;
  /**
   * Null means the attribute is created untyped, and the label then omits the "as" clause.
   */
  private final String dataType;

  public MissingDataAttributeQuickFix(String dataClassExpression, String dataType)
  {
    this.dataClassExpression = dataClassExpression;
    this.dataType = dataType;
  }

  @Override
  public String getLabel()
  {
    if (dataType != null)
    {
      // Example: "person.name" with "String" gives "Create attribute 'person.name' as String in
      // data class".
      return "Create attribute '" + this.dataClassExpression + "' as " + this.dataType + " in data class";
    }
    return "Create attribute '" + this.dataClassExpression + "' in data class";
  }

  @Override
  public void run(IMarker marker)
  {
    try
    {
      // The dialog is looked up from the marker's resource on every run, so the fix targets the
      // dialog of the marked file.
      IUserDialog userDialog = UserDialogNavigationUtil.getUserDialog(marker.getResource());
      MissingAttributeCreator missingAttributeCreator = new MissingAttributeCreator(userDialog);
      missingAttributeCreator.createNewAttribute(dataClassExpression, dataType);
    }
    catch (ResourceDataModelException ex)
    {
      // Rewrapped unchecked because run cannot declare checked exceptions.
      throw new IvyRuntimeException(ex);
    }
  }
}
