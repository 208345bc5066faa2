package ch.veltavan.ui.model;

import java.util.function.Function;

/**
 * Model of a tree table column: the text and tooltip a node shows in it.
 */
public class UiTreeColumnModel<T> {

  private Function<T, String> valueSupplier;
  private Function<T, String> tooltipProvider;

  public UiTreeColumnModel(Function<T, String> valueSupplier) {
    this.valueSupplier = valueSupplier;
  }

  public void setValueSupplier(Function<T, String> valueSupplier) {
    this.valueSupplier = valueSupplier;
  }

  public Function<T, String> getValueSupplier() {
    return valueSupplier;
  }

  public UiTreeColumnModel<T> withTooltip(Function<T, String> newTooltipProvider) {
    this.tooltipProvider = newTooltipProvider;
    return this;
  }

  /**
   * The tooltip provider, or null if the column has none.
   */
  public Function<T, String> getTooltipProvider() {
    return tooltipProvider;
  }

}
