package ch.veltavan.ivy.richdialog.widgets.menus;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpand;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCRadioButtonMenuItem;
import com.solvozo.base.application.util.ULCIcon;

/**
 *  A RadioButtonMenuItem is a special MenuItem which is selected or not. If more than one RadioButtonMenuItems
 *  are added to the same group, only one of them can be selected at a time (selecting an item deselects the
 *  currently selected one). A ButtonGroup object can be used to maintain that behavior.
 */
public class RRadioButtonMenuItem extends ULCRadioButtonMenuItem
    implements IRichComponent, IIconButtonWidget, IStylableWidget 
{

	private static final long serialVersionUID = 1L;

	/**
	 * Delegate behind every icon and style accessor below. Each constructor must call
	 * initialize(), or those calls would hit a null field.
	 */
	private IRichComponentAPI fImpl;

	/**
	 * Create RadioButtonMenuItem
	 */
	public RRadioButtonMenuItem() {
		// Runs after the superclass constructor, so the delegate is created around a fully built
		// menu item.
		initialize();
	}

	/**
	 * Create RadioButtonMenuItem with given icon
	 * 
	 * @param icon icon to display
	 */
	public RRadioButtonMenuItem(ULCIcon icon) {
		super(icon);
		initialize();
	}

	/**
	 * Create RadioButtonMenuItem with given text
	 * 
	 * @param text text to display
	 */
	public RRadioButtonMenuItem(String text) {
		super(text);
		initialize();
	}

	/**
	 * Create RadioButtonMenuItem with given text and icon
	 * 
	 * @param text text to display
	 * @param icon icon to display
	 */
	public RRadioButtonMenuItem(String text, ULCIcon icon) {
		super(text, icon);
		initialize();
	}

	/**
	 * Create RadioButtonMenuItem with given text and selected state
	 * 
	 * @param text text to display
	 * @param selected true: RadioButtonMenuItem is selected, false: RadioButtonMenuItem is not
	 *            selected
	 */
	public RRadioButtonMenuItem(String text, boolean selected) {
		super(text, selected);
		initialize();
	}

	/**
	 * Create RadioButtonMenuItem with given text, icon and selected state.
	 * 
	 * @param text text to display
	 * @param icon icon to display
	 * @param selected true: RadioButtonMenuItem is selected, false: RadioButtonMenuItem is not
	 *            selected
	 */
	public RRadioButtonMenuItem(String text, ULCIcon icon, boolean selected) {
		super(text, icon, selected);
		initialize();
	}

	/**
	 * Create RadioButtonMenuItem with given action.
	 * 
	 * @param action action associated with this button
	 */
	public RRadioButtonMenuItem(IAction action) {
		super(action);
		initialize();
	}

	/**
	 * Initialization. Implementation class is set.
	 */
	private void initialize() {
		// Each item gets its own delegate, typed to this class and bound to this instance.
		fImpl = new RichComponentImpl<RRadioButtonMenuItem>(this);
	}

	/**
	 * Get the API elements for synchronized access to special data
	 */
	public IPanelComponentAPI getPanelComponentAPI() {
		// The panel API and the rich component API are the same object, so both getters return
		// identical state.
		return getRichComponentAPI();
	}

	/**
	 * Get the API elements for synchronized access to special data
	 */
	public IRichComponentAPI getRichComponentAPI() {
		return fImpl;
	}

	// /
	// implementation of IIconButtonWidget
	// /

	@MacroExpand
	public void setIconUri(String iconUri) {
		// Only the setters marked @MacroExpand carry the annotation; setStyleProperties and the
		// getters do not.
		fImpl.setIconUri(iconUri);
	}

	public String getIconUri() {
		return fImpl.getIconUri();
	}

	public String getPressedIconUri() {
		return fImpl.getPressedIconUri();
	}

	@MacroExpand
	public void setPressedIconUri(String pressedIconUri) {
		fImpl.setPressedIconUri(pressedIconUri);
	}

	public String getRolloverIconUri() {
		return fImpl.getRolloverIconUri();
	}

	@MacroExpand
	public void setRolloverIconUri(String rolloverIconUri) {
		fImpl.setRolloverIconUri(rolloverIconUri);
	}

	public String getSelectedIconUri() {
		return fImpl.getSelectedIconUri();
	}

	@MacroExpand
	public void setSelectedIconUri(String selectedIconUri) {
		fImpl.setSelectedIconUri(selectedIconUri);
	}

	// /
	// implementation of IStylableWidget
	// /

	public String getStyle() {
		return fImpl.getStyle();
	}

	public String getStyleProperties() {
		return fImpl.getStyleProperties();
	}

	@MacroExpand
	public void setStyle(String style) {
		fImpl.setStyle(style);
	}

	public void setStyleProperties(String styleProperties) {
		fImpl.setStyleProperties(styleProperties);
	}

	public void setupLayoutStyle() {
		fImpl.setupLayoutStyle();
	}

	public void setupStyle() {
		fImpl.setupStyle();
	}

}
