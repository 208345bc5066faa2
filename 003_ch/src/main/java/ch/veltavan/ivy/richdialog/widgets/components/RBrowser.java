package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpand;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.webbrowser.ULCYWebBrowser;

/**
 * Navigator to display a web page or a HTML Text
 */
public class RBrowser extends ULCYWebBrowser  implements IRichComponent, IStylableWidget {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by initialize() in every constructor; all style and API methods delegate to it.
	 */
	private IRichComponentAPI fImpl;

	
	/**
	 * Creates a browser with the specified initial web page.
	 * 
	 * @param url
	 *            The URL to go to, can be null.
	 */
	public RBrowser(String url) {
		// The URL may be null.
		super(url);
		// Must run in each constructor after super, or the delegating methods find no
		// implementation.
		initialize();
	}

    /**
     * Creates a browser.
     */
	public RBrowser() {
		super();
		initialize();
	}

	private void initialize() {
		fImpl = new RichComponentImpl<>(this);
	}

	/**
	 * Returns the same object as getRichComponentAPI().
	 */
	public IPanelComponentAPI getPanelComponentAPI() {
		return getRichComponentAPI();
	}

	@Override
	public IRichComponentAPI getRichComponentAPI() {
		return fImpl;
	}
	
	@Override
	public String getStyle() {
		return fImpl.getStyle();
	}
	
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
	
}
