/*
 * Properties column. The text comes from EntityClassUtil.getPropertiesString, and the base class
 * flags property validation kinds. The cell is never greyed, because isDefault stays false.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import org.eclipse.swt.widgets.Display;

public class PropertiesColumnLabelProvider extends EntityClassColumnLabelProvider
{

  public PropertiesColumnLabelProvider(Display display)
  {
    super(display, DataClassFieldValidationKind.getPropertyKinds());
  }

  @Override
  public String getText(Object element)
  {
    IEntityClassField field = (IEntityClassField)element;
    return EntityClassUtil.getPropertiesString(field);
  }
  
}
