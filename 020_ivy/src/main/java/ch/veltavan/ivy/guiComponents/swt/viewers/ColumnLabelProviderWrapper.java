/*
 * Presents one column of a per-column table label provider as a ColumnLabelProvider. Each wrapper
 * holds the shared provider and a fixed column index, and forwards text, image and tooltip
 * requests with that index. Colors and fonts are forwarded only when the same provider also
 * implements the JFace table color or font interface; otherwise the ColumnLabelProvider base
 * behaviour is used.
 */
package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Wrapper to access the <code>IToolTipTableColumnLabelProvider</code> from a
 * <code>ColumnViewerToolTipSupport</code>, this class is not available outside
 * of the <code>ToolTipTableViewer</code>.
 */
class ColumnLabelProviderWrapper extends ColumnLabelProvider
{
  private final IToolTipTableColumnLabelProvider labelProvider;
  /**
   * Set once at construction and passed unchanged on every forwarded call, so one wrapper always
   * answers for the same column.
   */
  private final int columnIndex;
  
  public ColumnLabelProviderWrapper(IToolTipTableColumnLabelProvider labelProvider, int columnIndex)
  {
    this.labelProvider = labelProvider;
    this.columnIndex = columnIndex;
  }
  
  @Override
  public String getText(Object element)
  {
    return labelProvider.getColumnText(element, columnIndex);
  }
  
  @Override
  public Image getImage(Object element)
  {
    return labelProvider.getColumnImage(element, columnIndex);
  }
  
  @Override
  public String getToolTipText(Object element)
  {
    return labelProvider.getToolTipText(element, columnIndex);
  }
  
  @Override
  public Color getForeground(Object element)
  {
    // The provider is checked at each call, so a provider that does not give table colors still
    // works and gets the base class result.
    if (labelProvider instanceof ITableColorProvider)
    {
      ITableColorProvider provider = (ITableColorProvider) labelProvider;
      return provider.getForeground(element, columnIndex);
    }
    return super.getForeground(element);
  }

  @Override
  public Color getBackground(Object element)
  {
    if (labelProvider instanceof ITableColorProvider)
    {
      ITableColorProvider provider = (ITableColorProvider) labelProvider;
      return provider.getBackground(element, columnIndex);
    }
    return super.getBackground(element);
  }
  
  @Override
  public Font getFont(Object element)
  {
    // Same pattern as the colors: fonts come from the provider only if it implements the table
    // font interface.
    if (labelProvider instanceof ITableFontProvider)
    {
      ITableFontProvider provider = (ITableFontProvider) labelProvider;
      return provider.getFont(element, columnIndex);
    }
    return super.getFont(element);
  }
}
