/*
 * Supplies an icon for a tree-table node, given its handle and a column.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import com.solvozo.base.application.util.ULCIcon;

public interface ITableTreeIconProviderModel
{
  ULCIcon getIconForHandle(Object handle, int column);
}
