/*
 * Shows a data class field's name, with a warning or error icon for name-related validation
 * results. The tooltip shows a name validation message, or the name itself when there is none.
 * Each getImage and getToolTipText call runs field.validate() again, so the icons follow the
 * current field state.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class NameColumnLabelProvider extends ColumnLabelProvider 
{
  private Image errorImage;
  private Image warningImage;

  /**
   * @param display the parent display
   */
  public NameColumnLabelProvider(Display display)
  {
    // Both icons come from the display-bound IconFactory and are fetched once per provider.
    errorImage = (Image)IconFactory.get(display).getError(Size.SIZE_16);
    warningImage = (Image)IconFactory.get(display).getWarn(Size.SIZE_16);
  }
  
  /**
   * This method will display the error or warning icon of a field name validation.
   */
  @Override
  public Image getImage(Object element) 
  {
    IDataClassField field = (IDataClassField) element;
    for (DataClassFieldValidationResult validation : (field).validate())
    {
      // Fields with an empty name get no icon even when a name validation result exists. The first
      // matching result decides between warning and error.
      if (DataClassFieldValidationKind.isFieldNameKind(validation) && !"".equals(field.getName()))
      {
        if (validation.isWarning())
        {
          return warningImage;
        }
        return errorImage;
      }
    }
    return null;
  }

  @Override
  public String getText(Object element) 
  {
    IDataClassField field = (IDataClassField) element;
    return field.getName();
  }
  
  @Override
  public String getToolTipText(Object element)
  {
    IDataClassField field = (IDataClassField) element;
    String allowedFieldNameString = null;
    List<DataClassFieldValidationResult> validations = null;
    // The tooltip does not check for an empty name, so an unnamed field can still show a name
    // validation message here.
    validations = field.validate();
    for(DataClassFieldValidationResult validation : validations)
    {
      if(DataClassFieldValidationKind.isFieldNameKind(validation))
      {
        // The loop does not stop at a match, so the tooltip shows the last name-kind message while
        // the icon reflects the first.
        allowedFieldNameString = validation.getMessage(field);
      }
    }
    // Without a name validation result, the tooltip repeats the field name.
    return allowedFieldNameString!=null ? allowedFieldNameString : field.getName();
  }

}
