/*
 * Supplies an icon for a table cell by row and column; RendererUtils.computeIcon queries it.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import com.solvozo.base.application.util.ULCIcon;

public interface ITableIconProviderModel
{
  ULCIcon getIconAt(int row, int column);
}
