/*
 * Exposes one column of a column-indexed tooltip label provider as a JFace column label provider
 * by fixing the column index at construction and passing it with every request. Text, image and
 * tooltip always go to the wrapped provider. Foreground, background and font go to it only when it
 * also implements the matching table color or font interface, and otherwise fall back to the
 * ColumnLabelProvider defaults.
 */
package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Adapts an {@link IToolTipTableColumnLabelProvider} to a label provider for a single column.
 */
class ColumnLabelProviderWrapper extends ColumnLabelProvider
{

  private final IToolTipTableColumnLabelProvider fLabelProvider;

  /**
   * Zero-based position of the column this wrapper serves, as assigned by the counter in
   * ToolTipTableViewer.
   */
  private final int fColumnIndex;

  public ColumnLabelProviderWrapper(IToolTipTableColumnLabelProvider labelProvider, int columnIndex)
  {
    fLabelProvider = labelProvider;
    fColumnIndex = columnIndex;
  }
  
  @Override
  public String getText(Object element)
  {
    return fLabelProvider.getColumnText(element, fColumnIndex);
  }

  @Override
  public Image getImage(Object element)
  {
    return fLabelProvider.getColumnImage(element, fColumnIndex);
  }

  @Override
  public String getToolTipText(Object element)
  {
    return fLabelProvider.getToolTipText(element, fColumnIndex);
  }
  
  @Override
  public Color getForeground(Object element)
  {
    if (fLabelProvider instanceof ITableColorProvider)
    {
      return ((ITableColorProvider)fLabelProvider).getForeground(element, fColumnIndex);
    }
    return super.getForeground(element);
  }

  @Override
  public Color getBackground(Object element)
  {
    if (fLabelProvider instanceof ITableColorProvider)
    {
      return ((ITableColorProvider)fLabelProvider).getBackground(element, fColumnIndex);
    }
    return super.getBackground(element);
  }

  @Override
  public Font getFont(Object element)
  {
    if (fLabelProvider instanceof ITableFontProvider)
    {
      return ((ITableFontProvider)fLabelProvider).getFont(element, fColumnIndex);
    }
    return super.getFont(element);
  }
}
