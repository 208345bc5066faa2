/*
 * Builds a fixed placeholder panel with a bold header naming the application, a red notice asking
 * the user to configure the dialog, and a Continue button that unloads the panel through its panel
 * API. The constructor builds it once, with all three widgets stacked in one grid-bag column in
 * rows 0 to 2.
 */
package ch.veltavan.ivy.richdialog.rdpanels.basic.AutoRichDialog;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.richdialog.rdpanels.BinaryRichDialogGridBagPanel;

import com.solvozo.base.application.GridBagConstraints;
import com.solvozo.base.application.IDefaults;
import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.Insets;

public class AutoRichDialogPanel extends BinaryRichDialogGridBagPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create the Panel.
	 */
	public AutoRichDialogPanel()
	{
		initialize();
	}

	private void initialize()
	{		
		ULCLabel headerLabel = new ULCLabel(Advisor.getAdvisor().getApplicationShortName()+" Auto Rich Dialog", IDefaults.CENTER);
		// Derives from the label's current font so the family is kept and only the style and size
		// change, to bold at 16.
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD, 16.0f));
		GridBagConstraints layoutData = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(10, 10, 0, 10), 0, 0);
		add(headerLabel, layoutData);

		// The html prefix lets the label render the br tag as a line break.
		ULCLabel descriptionLabel = new ULCLabel("<html>Please use the inscription mask on the user dialog element<br/>to configure your own rich dialog.");
		descriptionLabel.setForeground(Color.red);
		layoutData = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0,
				0);
		add(descriptionLabel, layoutData);

		ULCButton button = new ULCButton("Continue");
		button.addActionListener(new IActionListener() {

			@Override
			public void actionPerformed(ActionEvent paramActionEvent)
			{
				closePanel();
			}
		});
		// Unlike the two labels, the button is not filled, so it keeps its natural size and sits
		// at the right edge of its cell.
		layoutData = new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0);
		add(button, layoutData);
	}

	/**
	 * Requires setPanelAPI to have stored an API first; subclasses may override this to change
	 * what Continue does.
	 */
	protected void closePanel()
	{
		getPanelAPI().unload();
	}
}
