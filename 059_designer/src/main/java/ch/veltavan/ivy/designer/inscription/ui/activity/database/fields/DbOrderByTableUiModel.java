/*
 * Table model for order-by rows that also carries a supplier of selectable column names;
 * DbSortTableBinder hands that supplier to the name combo of DbOrderByTable.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.fields;

import ch.veltavan.ui.model.UiTableModel;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class DbOrderByTableUiModel extends UiTableModel<OrderByEntry>
{
  public final Supplier<List<String>> columns;

  public DbOrderByTableUiModel(Supplier<List<OrderByEntry>> supplier, Consumer<List<OrderByEntry>> consumer,
          Supplier<List<String>> columns)
  {
    super(supplier, consumer);
    this.columns = columns;
  }
}
