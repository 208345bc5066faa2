package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * There are all the non default columns of the DataClass editor entity class extension
 * This is a base class, from witch all of them derive.
 */
public abstract class EntityClassColumnLabelProvider extends ColumnLabelProvider 
{
  protected Image errorImage;
  private Color defaultForegroundColor;
  /**
   * Null when built with the display-only constructor; getImage then shows no icon.
   */
  private List<DataClassFieldValidationKind> validationKinds;
  /**
   * @param validationKinds this labelProvider will look for error icons with those DataClassFieldValidationKinds
   */
  public EntityClassColumnLabelProvider(Display display, List<DataClassFieldValidationKind> validationKinds)
  {
    // Chains first so the grey default colour is set for both constructors.
    this(display);
    this.validationKinds = validationKinds;
    errorImage = (Image)IconFactory.get(display).getError(Size.SIZE_16);
    
  }

  public EntityClassColumnLabelProvider(Display display)
  {
    // System colours belong to the display and are shared, so this provider does not own or
    // dispose it.
    defaultForegroundColor = display.getSystemColor(SWT.COLOR_GRAY);
  }
  
  /**
   * This method sets the error icon in the Table cell when we have an error
   */
  @Override
  public Image getImage(Object element)
  {
   if (validationKinds!=null)
    {
      IDataClassField field = (IDataClassField)element;
      // The field is validated again on every call; the first result of this column's kinds shows
      // the error icon, warnings included.
      for (DataClassFieldValidationResult validation : field.validate())
      {
        if (isColumnSpecificValidationKind(validation))
        {
          return errorImage;
        }
      }
    }
    return null;
  }
  
  /**
   * This method will return the error message, if we have an column specific error
   */
  @Override
  public String getToolTipText(Object element)
  {
    // Returns the first message of this column's kinds, otherwise the cell text; subclasses
    // replace a blank result with a hint.
    IEntityClassField field = (IEntityClassField)element;
    for (DataClassFieldValidationResult validation : field.validate())
    {
      if (isColumnSpecificValidationKind(validation))
      {
        return validation.getMessage(field);
      }
    }
    return getText(field);
  }

  /**
   * this method will display the default fields in a grey colour.
   * To do that the derived column provider needs to implement the isDefault method
   */
  @Override
  public Color getForeground(Object element)
  {
    IEntityClassField field = (IEntityClassField)element;
    return isDefault(field)? defaultForegroundColor : null;
  }

  /**
   * This method is expected to be overwritten by EntityClassColumnLabelProviders and tells this labelProvider if a field has default content in this column 
   */
  protected boolean isDefault(IEntityClassField field)
  {
    return false;
  }
  
  /**
   * display only label of specified column
   */
  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    // Property-based viewer updates never refresh these labels, so a change needs a refresh of the
    // whole element.
    return false;
  }

  private boolean isColumnSpecificValidationKind(DataClassFieldValidationResult validation)
  {
    // Columns claim validation results by kind; a kind missing from the list never shows in this
    // column.
    return validationKinds.contains(validation.getClassFieldValidationKind());
  }
}
