/*
 * Builds the widget tree for the task tab: a task header at the top, then the collapsible Options,
 * Expiry, Custom Fields and Code sections, each wrapping its content composite as the expander's
 * client. Widgets are public final fields so TaskTab can bind models to them and set expansion.
 * Changing the selection in a responsible combo can change the height of the content, so those
 * combos trigger a reflow of this composite.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.task;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScriptComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldTable;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ExpiryComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.OptionsComposite;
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

public class TaskTabComposite extends Composite
{
  public final TaskHeaderComposite taskHeaderComposite;
  public final ExpandableComposite expiryExpander;
  public final ExpiryComposite expiryComposite;
  public final ExpandableComposite customFieldsExpander;
  public final CustomFieldTable customFields;
  public final ExpandableComposite optionsExpander;
  public final OptionsComposite optionsComposite;
  public final BoldExpander taskScriptFieldExpander;
  public final IvyInscriptionScriptComposite ivyInscriptionScriptComposite;

  public TaskTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);

    // Single column: every section stacks vertically.
    this.setLayout(new GridLayout(1, false));

    taskHeaderComposite = new TaskHeaderComposite(this, SWT.NONE);
    taskHeaderComposite.setLayoutData(GridDataBuilder.create()
        .horizontalFill()
        .toGridData());
    // A new responsible selection may change the header's height, so the layout is recomputed.
    taskHeaderComposite.responsibility.responsibleCombo.addSelectionChangedListener(evt -> reflow());

    optionsExpander = new BoldExpander(this, SWT.NONE);
    optionsExpander.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, false, false));
    optionsExpander.setText("Options");
    optionsComposite = new OptionsComposite(optionsExpander, SWT.NONE);
    // Passes the header's responsible label and the options skip label to GridSize.sync, linking
    // the sizes of these two labels in different composites.
    GridSize.sync(taskHeaderComposite.responsibleLabel, optionsComposite.skipLabel);
    // The content composite is created with the expander as its parent and must also be set as its
    // client, or expanding would show nothing.
    optionsExpander.setClient(optionsComposite);

    expiryExpander = new BoldExpander(this, SWT.NONE);
    expiryExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    expiryExpander.setText("Expiry");
    expiryComposite = new ExpiryComposite(expiryExpander, SWT.NONE);
    expiryExpander.setClient(expiryComposite);
    // The expiry section has its own responsible combo, which triggers the same reflow as the
    // header's.
    expiryComposite.expiryResponsible.responsibleCombo.addSelectionChangedListener(evt -> reflow());

    customFieldsExpander = new BoldExpander(this, SWT.NONE);
    customFieldsExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    customFieldsExpander.setText("Custom Fields");
    customFields = new CustomFieldTable(customFieldsExpander, SWT.NONE, PredefinedCustomFieldName.ElementType.TASK);
    customFieldsExpander.setClient(customFields);

    taskScriptFieldExpander = new BoldExpander(this, SWT.NONE);
    // This is the only section that grabs vertical space, so the Code section takes any height
    // left over in the tab.
    taskScriptFieldExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
    taskScriptFieldExpander.setText("Code");
    ivyInscriptionScriptComposite = new IvyInscriptionScriptComposite(taskScriptFieldExpander, SWT.NONE);
    taskScriptFieldExpander.setClient(ivyInscriptionScriptComposite);

    // Keeps the layout in step when the Custom Fields expander or its table changes size, for
    // example when rows are added or the section is expanded.
    ExpandableCompositeUtil.wireSizeUpdates(this, customFieldsExpander, customFields);
  }

  public static void main(String[] args)
  {
    // Opens this composite alone in a test shell for a visual check.
    RootTestShell.run(TaskTabComposite::new);
  }

  private void reflow()
  {
    // The qualified this refers to the enclosing composite; this method is called from the combo
    // listeners' lambdas.
    ExpandableCompositeUtil.reflow(TaskTabComposite.this);
  }
}
