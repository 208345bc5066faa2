/*
 * Lays out the SWT widgets of the Task tab in a one-column grid: a task header without
 * responsibility and priority fields, a collapsible custom field table and a collapsible code
 * script editor. The widgets are public final fields, so SimpleTaskTab can bind models to them and
 * set their expansion.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScriptComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldTable;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderComposite;
import ch.veltavan.swt.layout.GridDataBuilder;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class SimpleTaskTabComposite extends Composite
{
  public final TaskHeaderComposite taskHeaderComposite;
  public final ExpandableComposite customFieldsExpander;
  public final CustomFieldTable customFields;
  public final BoldExpander taskScriptFieldExpander;
  public final IvyInscriptionScriptComposite ivyInscriptionScriptComposite;

  public SimpleTaskTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    this.taskHeaderComposite =
            new TaskHeaderComposite(this, SWT.NONE).withoutResponsibility().withoutPriority();
    this.taskHeaderComposite.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());

    this.customFieldsExpander = new BoldExpander(this, SWT.NULL);
    customFieldsExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    customFieldsExpander.setText("Custom Fields");
    // The table is created with the expander as its parent and then set as the expander's client,
    // which lets the expander show and hide it.
    this.customFields = new CustomFieldTable(customFieldsExpander, SWT.NONE, PredefinedCustomFieldName.ElementType.TASK);
    customFieldsExpander.setClient(customFields);

    this.taskScriptFieldExpander = new BoldExpander(this, SWT.NONE);
    // Unlike the custom fields section, this one grabs extra vertical space, so the code editor
    // takes the remaining height.
    taskScriptFieldExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
    taskScriptFieldExpander.setText("Code");
    this.ivyInscriptionScriptComposite = new IvyInscriptionScriptComposite(taskScriptFieldExpander, SWT.NONE);
    taskScriptFieldExpander.setClient(ivyInscriptionScriptComposite);
    // Size updates are wired only for the custom fields section.
    ExpandableCompositeUtil.wireSizeUpdates(this, customFieldsExpander, customFields);
  }
}
