/*
 * Database field length column. The text comes from EntityClassUtil, the base class flags length
 * validation errors, and the cell is grey when no length is set.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;

public class DbFieldLengthColumnLabelProvider extends EntityClassColumnLabelProvider 
{
  public DbFieldLengthColumnLabelProvider(Display display)
  {
    super(display, DataClassFieldValidationKind.getDbFieldLengthKinds());
  }
  
  @Override
  protected boolean isDefault(IEntityClassField field)
  {
    // A blank stored length counts as default, and the cell is then drawn grey.
    return StringUtils.isBlank(field.getDatabaseFieldLength());
  }
  
  @Override
  public String getText(Object element)
  {
    IEntityClassField field = (IEntityClassField) element;
    return EntityClassUtil.getDatabaseFieldLenght(field);
  }
  
  @Override
  public String getToolTipText(Object element)
  {
    // The base tooltip falls back to getText. A blank value means no length is shown, so the
    // tooltip explains which types may carry a length.
    String toolTipText = super.getToolTipText(element);
    if(StringUtils.isBlank(toolTipText))
    {
      return "The length can only be specified for fields of type String, BigDecimal or BigInteger";
    }
    return toolTipText;
  }
}
