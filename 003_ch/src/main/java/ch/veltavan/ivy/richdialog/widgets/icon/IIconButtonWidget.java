/*
 * Declares the extra icon states a button-like widget accepts besides its normal icon: pressed,
 * rollover and selected, each settable by URI or directly as a ULC icon.
 */
package ch.veltavan.ivy.richdialog.widgets.icon;

import com.solvozo.base.application.util.ULCIcon;

public interface IIconButtonWidget extends IIconWidget {

  String getPressedIconUri();

  void setPressedIconUri(String pressedIconUri);

  void setPressedIcon(ULCIcon pressedIcon);

  String getRolloverIconUri();

  void setRolloverIconUri(String rolloverIconUri);

  void setRolloverIcon(ULCIcon rolloverIcon);

  String getSelectedIconUri();

  void setSelectedIconUri(String selectedIconUri);

  void setSelectedIcon(ULCIcon selectedIcon);
}
