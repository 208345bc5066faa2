/*
 * Builds a two-column panel with a Tasklist label beside a Skip checkbox, and a Delay label beside
 * a single-line script editor. The editor offers the same three favourite expressions as the
 * expiry timeout editor. The controls are public fields so they can be bound elsewhere.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OptionsComposite extends Composite
{
  public final Button skipCheckbox;
  public final IvyScriptEditor delayEditor;
  public final Label skipLabel;

  public OptionsComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));

    skipLabel = new Label(this, SWT.NONE);
    GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    skipLabel.setLayoutData(layoutData);
    skipLabel.setText("Tasklist");

    skipCheckbox = new Button(this, SWT.CHECK);
    // The checkbox carries its own text, while the label to its left names the row.
    skipCheckbox.setText("Skip");

    var delayLabel = new Label(this, SWT.NONE);
    delayLabel.setText("Delay");
    delayLabel.setToolTipText("blocking period");

    // Unlike the timeout editor, no expression mode is chosen here; only single-line style and
    // validation are set.
    delayEditor = IvyInscriptionScript
      .createScript(this)
      .styleSingleLine()
      .validation(true)
      .toScriptEditor();

    ScriptRecommender.addFavouriteProposals(delayEditor,
      "ivy.cal.getWorkDayIn(new DateTime(), 3).getDurationFromNow()",
      "'P5DT4H20M55S'",
      "new Duration(0, 0, 3, 0, 0, 0)");
  }
}
