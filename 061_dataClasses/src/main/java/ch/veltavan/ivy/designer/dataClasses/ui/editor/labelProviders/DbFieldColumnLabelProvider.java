/*
 * Database column name column for entity class fields. The text comes from
 * EntityClassUtil.getDatabaseFieldName. The base class adds the error icon and tooltip for
 * database-field validation kinds.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;

public class DbFieldColumnLabelProvider extends EntityClassColumnLabelProvider 
{
  public DbFieldColumnLabelProvider(Display display)
  {
    super(display, DataClassFieldValidationKind.getDbFieldKinds());
  }

  @Override
  public String getText(Object element)
  {
    IEntityClassField field = (IEntityClassField) element;
    return EntityClassUtil.getDatabaseFieldName(field);
  }

  @Override
  protected boolean isDefault(IEntityClassField field)
  {
    // The cell is grey when the field's own database field name is blank, regardless of what
    // getDatabaseFieldName displays.
    return StringUtils.isBlank(field.getDatabaseFieldName());
  }
}
