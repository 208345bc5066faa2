/*
 * Lays out the case tab widgets in a one-column grid. A name, description and category block sits
 * on top, with a collapsible "Custom Fields" section below it whose client is a CustomFieldTable
 * for case fields. The widgets are public final fields so that CaseTab can bind them to the model
 * after construction.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.guiComponents.swt.dialogs.category.UsageType;
import ch.veltavan.swt.layout.GridDataBuilder;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class CaseTabComposite extends Composite
{
  public final NameDescriptionCategoryComposite nameDescriptionCategory;
  public final ExpandableComposite customFieldsExpander;
  public final CustomFieldTable customFields;

  public CaseTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    nameDescriptionCategory = new NameDescriptionCategoryComposite(this, UsageType.CASE);
    nameDescriptionCategory.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());

    customFieldsExpander = new BoldExpander(this, SWT.NONE);
    customFieldsExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    customFieldsExpander.setText("Custom Fields");
    // The table is given the expander as its parent, and setClient then makes it the content the
    // expander shows or hides when toggled.
    customFields = new CustomFieldTable(customFieldsExpander, SWT.NONE, PredefinedCustomFieldName.ElementType.CASE);
    customFieldsExpander.setClient(customFields);

    // Passes this composite, the expander and its table together to the shared helper that ties
    // their sizing to the expander.
    ExpandableCompositeUtil.wireSizeUpdates(this, customFieldsExpander, customFields);
  }
}
