/*
 * Builds a panel whose only content is a browser filling a single grid bag cell, with a preferred
 * size of 640 by 480. The browser is created once and then reused.
 */
package ch.veltavan.ivy.richdialog.rdpanels.basic.EmbeddedBrowser;

import ch.veltavan.ivy.richdialog.rdpanels.BinaryRichDialogGridBagPanel;
import ch.veltavan.ivy.richdialog.widgets.components.RBrowser;

import com.solvozo.base.application.GridBagConstraints;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Insets;

/**
 * The standard rich dialog that shows a web page: a browser that fills the panel.
 */
public class EmbeddedBrowserPanel extends BinaryRichDialogGridBagPanel
{
	private static final long serialVersionUID = 1L;
	private RBrowser browser;

	public EmbeddedBrowserPanel()
	{
		browser = null;
		// initialize calls getBrowser, which relies on the field being null at this point to
		// create the browser.
		initialize();
	}

	private void initialize()
	{
		setPreferredSize(new Dimension(640, 480));
		// Weights of 1.0 in both directions, BOTH fill and zero insets make the browser take all
		// space of the panel when it is resized.
		add(getBrowser(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private RBrowser getBrowser()
	{
		// The browser is created on first access only, so repeated calls return the same instance.
		if (browser == null)
		{
			browser = new RBrowser();
			browser.setName("browser");
		}
		return browser;
	}
}
