/*
 * Lays out the Trigger tab widgets on a two-column grid. A full-width checkbox comes first, then a
 * row with the "Responsible" label and a ResponsibilityComposite, then a full-width "Options"
 * expander whose client, TriggerOptions, holds the attach-to-business-case checkbox and a delay
 * script editor. Ticking or clearing the checkbox shows or hides everything below it, and the
 * composite starts with that part hidden. A change in the responsible combo makes the surrounding
 * layout reflow. Model binding is done by the owning tab through the public fields.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.trigger;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ResponsibilityComposite;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class TriggerTabComposite extends Composite
{
  public final Button isTriggerable;
  private final Label respLabel;
  public final ResponsibilityComposite responsible;
  public final ExpandableComposite optionsExpander;
  public final TriggerOptions options;

  public TriggerTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(2, false));

    this.isTriggerable = new Button(this, SWT.CHECK);
    this.isTriggerable.setText("Yes, this start can be started with a Trigger Activity");
    this.isTriggerable.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

    this.respLabel = new Label(this, SWT.NONE);
    this.respLabel.setText("Responsible");
    this.responsible = new ResponsibilityComposite(this, SWT.NONE);
    this.responsible.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    // The layout is recomputed on each selection change in the responsible combo.
    this.responsible.responsibleCombo.addSelectionChangedListener(evt -> reflow());

    this.optionsExpander = new BoldExpander(this, SWT.NONE);
    this.optionsExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    this.optionsExpander.setText("Options");
    this.options = new TriggerOptions(optionsExpander, SWT.NONE);
    this.optionsExpander.setClient(this.options);
    // The options start expanded, so they are open whenever the trigger checkbox reveals them.
    this.optionsExpander.setExpanded(true);

    this.isTriggerable.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The new checked state is read from the event's widget, which is the isTriggerable
        // button, and used to show or hide the dependent rows.
        boolean triggerEnabled = ((Button)e.widget).getSelection();
        visible(triggerEnabled);
      }
    });
    // The dependent rows start hidden. The owner has to call visible with the stored value after
    // construction, as TriggerTab does.
    visible(false);
  }

  private void reflow()
  {
    ExpandableCompositeUtil.reflow(this);
  }

  /**
   * Only the label, the responsibility composite and the options expander are toggled; the
   * checkbox itself always stays visible. The method is final because the constructor calls it, so
   * a subclass override cannot run on a half-built object.
   */
  public final void visible(boolean triggerEnabled)
  {
    this.respLabel.setVisible(triggerEnabled);
    this.responsible.setVisible(triggerEnabled);
    this.optionsExpander.setVisible(triggerEnabled);
  }

  /**
   * Two-column grid: the attach checkbox spans both columns, and the "Delay" label shares the
   * second row with the editor.
   */
  public static class TriggerOptions extends Composite
  {
    public final Button attachToBusinessCase;
    public final IvyScriptEditor delayEditor;

    public TriggerOptions(Composite parent, int style)
    {
      super(parent, style);
      setLayout(new GridLayout(2, false));
      this.attachToBusinessCase = new Button(this, SWT.CHECK);
      this.attachToBusinessCase.setText("Attach to Business Case that triggered this process");
      this.attachToBusinessCase.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

      Label delayLabel = new Label(this, SWT.NONE);
      delayLabel.setText("Delay");
      delayLabel.setToolTipText("blocking period");
      // The delay is a single-line IvyScript editor with validation switched on, placed in the
      // column next to its label.
      this.delayEditor = IvyInscriptionScript.createScript(this)
          .styleSingleLine()
          .validation(true)
          .toScriptEditor();
    }
  }

  public static void main(String[] args)
  {
    // Runs the composite on its own by passing the constructor to RootTestShell.run.
    RootTestShell.run(TriggerTabComposite::new);
  }
}
