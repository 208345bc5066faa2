/*
 * Icon-only column. The image comes from DataClassFieldBreakpointUtil.getAttributeIcon, and text
 * and tooltip are null so the cell shows nothing else.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.ivy.designer.dataClasses.ui.internal.breakpoint.DataClassFieldBreakpointUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class IconColumnLabelProvider extends ColumnLabelProvider
{
  @Override
  public Image getImage(Object element)
  {
    return DataClassFieldBreakpointUtil.getAttributeIcon((IDataClassField)element);
  }
  
  @Override
  public String getText(Object element)
  {
    return null;
  }
  
  @Override
  public String getToolTipText(Object element)
  {
      return null;
  }
  
}
