/*
 * Binds a MappingTable to a UiMappingTableModel by reusing TableCompositeBinder for the rows and
 * adding the model's name values and name tooltips. Refreshes go through the inner table binder,
 * which reapplies the name values after each table update.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.guiComponents.swt.tables.MappingTable;
import ch.veltavan.ivy.ui.model.UiMappingTableModel;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.swt.table.Row;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

public class MappingTableCompositeBinder
    extends SwtValueControlBinder<MappingTableCompositeBinder, UiMappingTableModel<Row>, MappingTable> {

  private TableCompositeBinder<Row> tableBinder;

  public MappingTableCompositeBinder(UiMappingTableModel<Row> model) {
    super(model);
  }

  @Override
  public MappingTableCompositeBinder to(MappingTable mappingTable) {
    // Both suppliers are optional, and when one is null its setter is not called.
    if (model.getNameValuesSupplier() != null) {
      mappingTable.setNameValues(model.getNameValuesSupplier());
    }
    if (model.getToolTipProvider() != null) {
      mappingTable.setNameToolTipProvider(model.getToolTipProvider());
    }
    // ui is set directly rather than through super.to. tableBinder stays null until this method
    // has run, so updateUiFromModel must not be called before it.
    this.ui = mappingTable;
    this.tableBinder = new TableCompositeBinder<Row>((UiScriptableTableModel<Row>) model) {
      @Override
      protected void updateUiFromModel() {
        super.updateUiFromModel();
        updateNameValues();
      }
    }.to(mappingTable);
    return this;
  }

  private void updateNameValues() {
    ui.setNameValues(model.getNameValuesSupplier());
  }

  @Override
  protected void updateUiFromModel() {
    tableBinder.updateUiFromModel();
  }

}
