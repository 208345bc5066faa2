/*
 * Type column for data class fields. The cell shows the simple type name from TypeFormatUtil. The
 * icon and tooltip come from the first validation result whose kind is in
 * DataClassFieldValidationKind.getTypeKinds(). Unlike the entity class base provider, this column
 * separates warnings from errors. The tooltip falls back to the full type string when there is no
 * type problem.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.TypeFormatUtil;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class TypeColumnLabelProvider extends ColumnLabelProvider 
{
  private Image errorImage;
  private Image warningImage;

  /**
   * @param display the parent display
   */
  public TypeColumnLabelProvider(Display display)
  {
    // Both icons are fetched once from the display-bound IconFactory and reused for every cell.
    errorImage = (Image)IconFactory.get(display).getError(Size.SIZE_16);
    warningImage = (Image)IconFactory.get(display).getWarn(Size.SIZE_16);
    
  }
  

  /**
   * This method will display the error or warning icon of a type validation.
   */
  @Override
  public Image getImage(Object element) 
  {
    IDataClassField field = (IDataClassField) element;
    // The field is validated again on each call. The first type-kind result decides the icon: a
    // warning icon if it is a warning, otherwise an error icon.
    for (DataClassFieldValidationResult validation : (field).validate())
    {
      if (isTypeValidationKind(validation))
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
    // The cell shows the simple type name, while the tooltip fallback below shows the full type
    // string.
    return TypeFormatUtil.getSimpleTypeName(field.getType());
  }
  
  /**
   * This method will return the error message, if we have a type validation error
   */
  @Override
  public String getToolTipText(Object element)
  {
    IDataClassField field = (IDataClassField) element;
    String toolTipText = getTypeValidationMessage(field);
    // Without a type validation message, the tooltip shows field.getType() unshortened.
    return toolTipText!=null ? toolTipText : field.getType();
  }

  /**
   * Returns the first type-kind message, or null when none matches. This is the same result
   * getImage picks, so icon and message agree.
   */
  private String getTypeValidationMessage(IDataClassField field)
  {
    List<DataClassFieldValidationResult> validations = field.validate();
    for(DataClassFieldValidationResult validation : validations)
    {
      if (isTypeValidationKind(validation))
      {
        return validation.getMessage(field);
      }
    }
    return null;
  }

  private boolean isTypeValidationKind(DataClassFieldValidationResult validation)
  {
    // The type kind list is requested again for every validation result checked.
    return DataClassFieldValidationKind.getTypeKinds().contains(validation.getClassFieldValidationKind());
  }
  
  

}
