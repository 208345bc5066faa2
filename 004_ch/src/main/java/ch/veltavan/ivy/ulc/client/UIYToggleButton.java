/*
 * Toggle button widget that adds nothing to the inherited UIToggleButton.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIToggleButton;

public class UIYToggleButton extends UIToggleButton {

}
