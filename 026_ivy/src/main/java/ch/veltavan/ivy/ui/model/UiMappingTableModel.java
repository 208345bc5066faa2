/*
 * Scriptable table that also carries an optional supplier of name values and an optional tooltip
 * function. Both are null until set through the fluent with-methods, and the view only reads them
 * through the getters.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;

import java.util.List;
import java.util.SortedSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class UiMappingTableModel<T> extends UiScriptableTableModel<T> {

  private Supplier<SortedSet<String>> nameValuesSupplier;
  private Function<T, String> toolTipProvider;

  public UiMappingTableModel(Supplier<List<T>> supplier, Consumer<List<T>> consumer,
          IvyScriptInscriptionModel scriptModel) {
    // The given supplier and consumer are wrapped in lambdas that forward unchanged.
    super(() -> supplier.get(), items -> consumer.accept(items), scriptModel);
  }

  public UiMappingTableModel<T> withNameValuesSupplier(Supplier<SortedSet<String>> newNameValuesSupplier) {
    nameValuesSupplier = newNameValuesSupplier;
    return me();
  }

  @Override
  protected UiMappingTableModel<T> me() {
    return this;
  }

  public Supplier<SortedSet<String>> getNameValuesSupplier() {
    return nameValuesSupplier;
  }

  public UiMappingTableModel<T> withToolTipProvider(Function<T, String> newToolTipProvider) {
    toolTipProvider = newToolTipProvider;
    return me();
  }

  public Function<T, String> getToolTipProvider() {
    return toolTipProvider;
  }

}
