/*
 * Declares the contract for widgets whose icon is set by URI or directly as a ULC icon.
 */
package ch.veltavan.ivy.richdialog.widgets.icon;

import com.solvozo.base.application.util.ULCIcon;

public interface IIconWidget {

  void setIconUri(String iconUri);

  String getIconUri();

  void setIcon(ULCIcon icon);
}
