/*
 * Passes the row supplier, the row consumer and the script inscription model unchanged to
 * UiScriptableTableModel. DbTableBinder later reads its rows and script model to fill
 * DbFieldsTable.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.fields;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class DbFieldsTableUiModel extends UiScriptableTableModel<FieldEntry>
{
  public DbFieldsTableUiModel(Supplier<List<FieldEntry>> supplier,
          Consumer<List<FieldEntry>> consumer,
          IvyScriptInscriptionModel scriptModel)
  {
    super(supplier, consumer, scriptModel);
  }
}
