/*
 * Supplies an icon and a tooltip for each row of a list.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import com.solvozo.base.application.util.ULCIcon;

public interface IListIconProviderModel
{
  ULCIcon getIconAt(int row);

  String getToolTipAt(int row);
}
