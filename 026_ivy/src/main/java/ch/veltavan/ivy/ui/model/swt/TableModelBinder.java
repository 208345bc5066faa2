/*
 * Extends the table binder for tables placed directly inside an ExpandableComposite. The expander
 * is opened whenever the model holds a non-default value and collapsed when it is default, both at
 * bind time and after every value change.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class TableModelBinder<T> extends TableCompositeBinder<T>
{
  public TableModelBinder(UiScriptableTableModel<T> model)
  {
    super(model);
  }

  /**
   * The table is bound first. If its parent is not an ExpandableComposite, the RuntimeException is
   * thrown after binding has already taken place.
   */
  public TableCompositeBinder<T> toExpandable(ScriptableTableComposite<T> mappingTable)
  {
    TableCompositeBinder<T> binder = to(mappingTable);
    Composite parent = mappingTable.getParent();
    if (parent instanceof ExpandableComposite)
    {
      bindAutoExpand((ExpandableComposite) parent);
    }
    else
    {
      throw new RuntimeException("Table is not wrapped in an "+ExpandableComposite.class.getSimpleName()+" but has parent of "+parent);
    }
    return binder;
  }

  private void bindAutoExpand(ExpandableComposite expander)
  {
    // Sets the initial expanded state immediately, without waiting for the first change event.
    update(expander);
    this.model.addUiModelListener(e -> {
      // Only value changes re-evaluate the expansion. Other UI model events leave the expander as
      // the user set it.
      if (e instanceof ValueChangeEvent)
      {
        update(expander);
      }
    });
  }

  private void update(ExpandableComposite expander)
  {
    expander.setExpanded(!this.model.isDefault());
  }
}
