/*
 * Shows one centred message in a single-column panel; the one-argument constructor uses a note
 * that no task output flow is connected, and the other takes any text.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.ivy.designer.inscription.ui.masks.FixColorThemeUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NoFollowUpComposite extends Composite
{ 
  public NoFollowUpComposite(Composite parent)
  {
    this(parent, "There is no (Task) output flow connected.");
  }
  
  public NoFollowUpComposite(Composite parent, String displayText)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));
    // Applies FixColorThemeUtil to the panel itself; the label is created afterwards.
    FixColorThemeUtil.fixColor(this);

    Label lblName = new Label(this, 1);
    lblName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
    lblName.setText(displayText);
  }
}
