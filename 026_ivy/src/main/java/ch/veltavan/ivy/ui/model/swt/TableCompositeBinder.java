/*
 * Binds a UiScriptableTableModel to a ScriptableTableComposite. Edits in the table replace the
 * model's rows wholesale. Model changes resynchronise the script editor model and then reload the
 * table items. Selection is delegated to a ViewerSelectionBinder attached to the table's viewer.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ui.model.swt.SwtTableModelBinder;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

public class TableCompositeBinder<T> extends SwtValueControlBinder<TableCompositeBinder<T>, UiScriptableTableModel<T>, ScriptableTableComposite<T>>
{
  private SwtTableModelBinder.ViewerSelectionBinder<T> selector;

  public TableCompositeBinder(UiScriptableTableModel<T> model)
  {
    super(model);
  }

  @Override
  public TableCompositeBinder<T> to(ScriptableTableComposite<T> mappingTable)
  {
    super.to(mappingTable);
    // The supplier is only passed on when the model has one. Otherwise the table keeps whatever
    // supplier it already had.
    if (model.getNewRowSupplier() != null)
    {
      mappingTable.withNewRowSupplier(model.getNewRowSupplier());
    }
    mappingTable.addChangeListener(this::uiChanged);
    // Assigned before valueChanged and validationChanged run. selectionChanged dereferences it, so
    // it must not be invoked before this point.
    selector =
            new SwtTableModelBinder.ViewerSelectionBinder<T>(model).to(mappingTable.getViewer());
    valueChanged();
    validationChanged();
    return this;
  }

  @Override
  protected void updateUiFromModel()
  {
    // The script model is synchronised before setItems, so the items are shown with the current
    // script context.
    IvyScriptEditorModelSynchronizer.synchronizeForCodeEditor(
            ui.getScriptModel(), model.getScriptModel());
    ui.setItems(model.getRows());
  }

  @Override
  protected void selectionChanged()
  {
    selector.selectionChanged();
  }

  private void uiChanged()
  {
    updateModelFromUi(() ->
    {
      model.setRows(ui.getItems());
    });
  }
}
