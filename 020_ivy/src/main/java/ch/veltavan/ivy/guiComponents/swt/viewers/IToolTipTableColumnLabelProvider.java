package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.ITableLabelProvider;

/**
 * An extension of table label provider that shows tooltips.
 */
public interface IToolTipTableColumnLabelProvider extends ITableLabelProvider
{
  /**
   * Gives TableViewer a tooltip text.
   *
   * @param obj - element for which a tooltip is needed
   * @param columnIndex - index of the column of the element
   * @return a String which is tooltip for element
   */
  String getToolTipText(Object obj, int columnIndex);
}
