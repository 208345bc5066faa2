package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Base class for table label providers that show tooltips per column.
 */
public abstract class ToolTipTableColumnLabelProvider extends LabelProvider implements IToolTipTableColumnLabelProvider
{
  /**
   * Redeclared abstract so that every subclass must supply a tooltip per column.
   */
  @Override
  public abstract String getToolTipText(Object obj, int columnIndex);
}
