/*
 * List-valued table model that also holds the script model for the view. Reads and writes pass
 * through the given supplier and consumer unchanged.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ui.model.AbstractUiTableModel;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class UiScriptableTableModel<T> extends AbstractUiTableModel<UiScriptableTableModel<T>, T> {

  private IvyScriptInscriptionModel scriptModel;

  public UiScriptableTableModel(Supplier<List<T>> supplier, Consumer<List<T>> consumer, IvyScriptInscriptionModel scriptModel) {
    super(() -> supplier.get(), items -> consumer.accept(items));
    this.scriptModel = scriptModel;
  }

  public IvyScriptInscriptionModel getScriptModel() {
    return scriptModel;
  }
}
