/*
 * Builds a fixed window content pane in three rows: a large title label with an icon, a read-only
 * wrapped text explaining the default window type, and a tabbed display with id rootDisplay below
 * them. Each widget is created by its own getter on first use and cached in a field. initialize,
 * called once from the constructor, places the same instances the getters return later.
 */
package ch.veltavan.ivy.richdialog.rdpanels.basic.DefaultWindow;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager;
import ch.veltavan.ivy.richdialog.icons.IconFactory;
import ch.veltavan.ivy.richdialog.rdpanels.BinaryRichDialogGridBagPanel;
import ch.veltavan.ivy.richdialog.widgets.components.RLabel;
import ch.veltavan.ivy.richdialog.widgets.components.RTextArea;
import ch.veltavan.ivy.richdialog.widgets.displays.RTabbedDisplay;

import com.solvozo.base.application.GridBagConstraints;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.Insets;
import com.solvozo.base.application.util.ULCIcon;

public class DefaultWindowPanel extends BinaryRichDialogGridBagPanel
{
	private static final long serialVersionUID = 293920923902093L;
	private RLabel titleLabel;
	private RTextArea infoTextArea;
	private RTabbedDisplay display;

	public DefaultWindowPanel()
	{
		titleLabel = null;
		infoTextArea = null;
		display = null;
		initialize();
	}

	private void initialize()
	{
		// Only a preferred size of 478 by 283 is given; minimum and maximum sizes are left as they
		// were.
		setPreferredSize(new Dimension(478, 283));
		add(getTitleLabel(), new GridBagConstraints(0, 0, 1, 1, 1.0, -1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		add(getInfoTextArea(), new GridBagConstraints(0, 1, 1, 1, -1.0, -1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10,
				10), 0, 0));
		// The display row gets weight 1.0 in both directions and fills both ways, so the tabbed
		// display stretches with the panel.
		add(getDisplay(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
	}

	private RLabel getTitleLabel()
	{
		// Checks the field for null so that a second call returns the cached label instead of
		// building another.
		if (titleLabel == null)
		{
			titleLabel = new RLabel();
			titleLabel.setText("Default Window");
			titleLabel.setIcon((ULCIcon)IconFactory.SINGLETON.getAbout(Size.SIZE_48));
			titleLabel.setFont(new Font("Tahoma", 1, 24));
			titleLabel.setIconTextGap(20);
			titleLabel.setName("titleLabel");
		}
		return titleLabel;
	}

	private RTextArea getInfoTextArea()
	{
		if (infoTextArea == null)
		{
			infoTextArea = new RTextArea();
			infoTextArea
					.setText("This is the default window of Axon.ivy. It contains a single tabbed display, into which all Rich Dialogs with target window DEFAULT and target display TOP will be loaded. You can configure the appearance of this window by redefining the '"
							+ IWindowTypeManager.SystemWindowType.DEFAULT
							+ "' window type and providing your own Rich Dialog to be used as content pane. Read the documentation of Axon.ivy to learn more about the possibilities.");

			infoTextArea.setEditable(false);
			// Copies the background of a new, unused label so the text area looks like plain label
			// text.
			infoTextArea.setBackground(new RLabel().getBackground());
			infoTextArea.setEnabled(true);
			// Wraps long lines at word boundaries rather than mid-word, because the text is one
			// long paragraph.
			infoTextArea.setLineWrap(true);
			infoTextArea.setWrapStyleWord(true);
			infoTextArea.setName("infoTextArea");
		}
		return infoTextArea;
	}

	private RTabbedDisplay getDisplay()
	{
		if (display == null)
		{
			display = new RTabbedDisplay();
			display.setName("display");
			display.setDisplayId("rootDisplay");
		}
		return display;
	}
}
