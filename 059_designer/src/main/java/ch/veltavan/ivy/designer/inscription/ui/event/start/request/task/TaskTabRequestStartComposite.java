/*
 * Lays out the Task tab as a task header without responsibility, followed by four collapsible
 * sections: Options, Expiry, Custom Fields and Code, stacked in one grid column. Each section is a
 * BoldExpander whose content composite is created as its child and then set as its client.
 * GridSize.sync pairs some labels and combos with widgets in the header. The Code section alone
 * grabs extra vertical space.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.task;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScriptComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldTable;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ExpiryComposite;
import ch.veltavan.swt.layout.GridDataBuilder;
import ch.veltavan.swt.layout.GridSize;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class TaskTabRequestStartComposite extends Composite
{
  public final TaskHeaderComposite taskHeaderComposite;
  public final ExpandableComposite expiryExpander;
  public final ExpiryComposite expiryComposite;
  public final ExpandableComposite persistExpander;
  public final OptionsComposite persistComposite;
  // custom fields
  public final ExpandableComposite customFieldsExpander;
  public final CustomFieldTable customFields;

  // task script
  public final BoldExpander taskScriptFieldExpander;
  public final IvyInscriptionScriptComposite ivyInscriptionScriptComposite;

  public TaskTabRequestStartComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    // The header is built without a responsibility field, matching the binding in
    // TaskTabRequestStart.
    taskHeaderComposite = new TaskHeaderComposite(this, SWT.NONE)
            .withoutResponsibility();
    taskHeaderComposite.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());

    persistExpander = new BoldExpander(this, SWT.NONE);
    persistExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    persistExpander.setText("Options");
    persistComposite = new OptionsComposite(persistExpander, SWT.NONE);
    // Ties the size of the persist label to the header's description label through GridSize.sync.
    GridSize.sync(taskHeaderComposite.descriptionLabel, persistComposite.persistTaskLabel);
    persistExpander.setClient(persistComposite);

    expiryExpander = new BoldExpander(this, SWT.NONE);
    expiryExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    expiryExpander.setText("Expiry");
    expiryComposite = new ExpiryComposite(expiryExpander, SWT.NONE);
    // Ties the expiry responsible label to the header's description label and the responsible
    // combo to the header's priority widget.
    GridSize.sync(expiryComposite.responsibleLabel, taskHeaderComposite.descriptionLabel);
    GridSize.sync(expiryComposite.expiryResponsible.responsibleCombo, taskHeaderComposite.priorityComposite.priority);
    expiryExpander.setClient(expiryComposite);
    // Every selection change in the expiry responsible combo reflows this composite.
    expiryComposite.expiryResponsible.responsibleCombo
            .addSelectionChangedListener(evt -> reflow());

    customFieldsExpander = new BoldExpander(this, SWT.NONE);
    customFieldsExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    customFieldsExpander.setText("Custom Fields");
    customFields = new CustomFieldTable(customFieldsExpander, SWT.NONE, PredefinedCustomFieldName.ElementType.TASK);
    customFieldsExpander.setClient(customFields);

    taskScriptFieldExpander = new BoldExpander(this, SWT.NONE);
    // Only this section grabs excess vertical space, so the Code section takes whatever height is
    // left.
    GridData fillBothData = new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1);
    taskScriptFieldExpander.setLayoutData(fillBothData);
    taskScriptFieldExpander.setText("Code");
    ivyInscriptionScriptComposite = new IvyInscriptionScriptComposite(taskScriptFieldExpander, SWT.NONE);
    taskScriptFieldExpander.setClient(ivyInscriptionScriptComposite);

    // Size updates are wired for the custom fields section only.
    ExpandableCompositeUtil.wireSizeUpdates(this, customFieldsExpander, customFields);
  }

  private void reflow()
  {
    // Delegates to ExpandableCompositeUtil so the layout of this composite is recomputed.
    ExpandableCompositeUtil.reflow(this);
  }

  public static void main(String[] args)
  {
    // Opens the composite alone in a test shell.
    RootTestShell.run(TaskTabRequestStartComposite::new);
  }

}
