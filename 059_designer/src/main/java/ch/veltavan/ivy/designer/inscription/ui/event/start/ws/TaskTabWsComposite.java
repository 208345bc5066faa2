/*
 * SWT layout for the web service task tab. It uses a one-column grid with a task header at the
 * top, followed by two collapsible sections for custom fields and code. The widgets are public
 * final fields so TaskTabWs can bind models to them and set the expanders after construction.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScriptComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldTable;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderComposite;
import ch.veltavan.swt.layout.GridDataBuilder;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class TaskTabWsComposite extends Composite
{
  public final TaskHeaderComposite taskHeaderComposite;
  public final ExpandableComposite customFieldsExpander;
  public final CustomFieldTable customFields;
  public final BoldExpander taskScriptFieldExpander;
  public final IvyInscriptionScriptComposite ivyInscriptionScriptComposite;

  public TaskTabWsComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    this.setLayout(new GridLayout(1, false));
    // The header is built without responsibility fields, and TaskTabWs binds its model the same
    // way.
    taskHeaderComposite = new TaskHeaderComposite(this, SWT.NONE).withoutResponsibility();
    taskHeaderComposite.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());
    
    customFieldsExpander = new BoldExpander(this, SWT.NONE);
    customFieldsExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    customFieldsExpander.setText("Custom Fields");
    // The table is created as a child of its expander and then set as its client, which lets the
    // expander show and hide it.
    customFields = new CustomFieldTable(customFieldsExpander, SWT.NONE, PredefinedCustomFieldName.ElementType.TASK);
    customFieldsExpander.setClient(customFields);
    
    taskScriptFieldExpander = new BoldExpander(this, SWT.NONE);
    // Unlike the custom fields section, the code section grabs extra vertical space and fills it,
    // so the script editor takes up the remaining height.
    taskScriptFieldExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
    taskScriptFieldExpander.setText("Code");
    ivyInscriptionScriptComposite = new IvyInscriptionScriptComposite(taskScriptFieldExpander, SWT.NONE);
    taskScriptFieldExpander.setClient(ivyInscriptionScriptComposite);

    // Only the custom fields expander and its table are wired for size updates through
    // ExpandableCompositeUtil. The code expander is not wired this way.
    ExpandableCompositeUtil.wireSizeUpdates(this, customFieldsExpander, customFields);
  }

  /**
   * Standalone entry point that shows the composite in a RootTestShell with no model bound.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(TaskTabWsComposite::new);
  }
}
