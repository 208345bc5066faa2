/*
 * Supplies an icon for a tree node, given its handle.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import com.solvozo.base.application.util.ULCIcon;

public interface ITreeIconProviderModel
{
  ULCIcon getIconForHandle(Object handle);
}
