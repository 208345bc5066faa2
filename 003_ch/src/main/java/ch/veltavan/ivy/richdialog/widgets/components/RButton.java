/*
 * Button widget built on ULCYButton that hands its rich-component, icon-URI and style behaviour to
 * one RichComponentImpl delegate. Each constructor first runs the matching superclass constructor
 * and then initialize, so the delegate exists before any forwarding method is reached. A null font
 * passed to setFont is ignored.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpand;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYButton;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Button widget.  
 */
public class RButton  extends ULCYButton implements IRichComponent, IStylableWidget, IIconButtonWidget {
	private static final long serialVersionUID = 1L;
	
	private IRichComponentAPI fImpl;
	

	public RButton() {
		super();
		initialize();
	}

	public RButton(ULCIcon icon) {
		super(icon);
		initialize();
	}

	public RButton(String text) {
		super(text);
		initialize();
	}

	public RButton(String text, ULCIcon icon) {
		super(text, icon);
		initialize();
	}

	public RButton(IAction action) {
		super(action);
		initialize();
	}
	
	/**
	 * Every constructor must call this; all getters and setters below dereference fImpl and would
	 * throw NullPointerException if it were left unset.
	 */
	private void initialize() {
		fImpl = new RichComponentImpl<>(this);
	}

	/**
	 * Returns the delegate itself, so panel code and rich-component code work on the same object
	 * and share its state.
	 */
	public IPanelComponentAPI getPanelComponentAPI() {
		return getRichComponentAPI();
	}

	@Override
	public IRichComponentAPI getRichComponentAPI() {
		return fImpl;
	}
	
	/**
	 * The icon URIs are kept in the delegate, not in this class, so each getter returns whatever
	 * its matching setter last passed on.
	 */
	@Override
	@MacroExpand
	public void setIconUri(String iconUri) {
		fImpl.setIconUri(iconUri);
	}
	
	@Override
	public String getIconUri() {
		return fImpl.getIconUri();
	}
	
	@Override
	public String getPressedIconUri() {
		return fImpl.getPressedIconUri();
	}

	@Override
	@MacroExpand
	public void setPressedIconUri(String pressedIconUri) {
		fImpl.setPressedIconUri(pressedIconUri);
	}

	@Override
	public String getRolloverIconUri() {
		return fImpl.getRolloverIconUri();
	}

	@Override
	@MacroExpand
	public void setRolloverIconUri(String rolloverIconUri) {
		fImpl.setRolloverIconUri(rolloverIconUri);
	}

	@Override
	public String getSelectedIconUri() {
		return fImpl.getSelectedIconUri();
	}

	@Override
	@MacroExpand
	public void setSelectedIconUri(String selectedIconUri) {
		fImpl.setSelectedIconUri(selectedIconUri);
	}
	
	@Override
	public String getStyle() {
		return fImpl.getStyle();
	}
	
	/**
	 * Style and style properties are also held by the delegate; setupStyle and setupLayoutStyle
	 * act on those stored values.
	 */
	@MacroExpand
	public void setStyle(String style) {
		fImpl.setStyle(style);
	}
	
	@Override
	public String getStyleProperties() {
		return fImpl.getStyleProperties();
	}
	
	public void setStyleProperties(String styleProperties) {
		fImpl.setStyleProperties(styleProperties);
	}


	public void setupLayoutStyle() {
		fImpl.setupLayoutStyle();
	}

	@Override
	public void setupStyle() {
		fImpl.setupStyle();
	}


	@Override
	public void setFont(Font font) {
		// A null font is dropped, so the button keeps its current font instead of passing null to
		// the superclass.
		if (font != null) {
			super.setFont(font);
		}
	}
	
	
}
