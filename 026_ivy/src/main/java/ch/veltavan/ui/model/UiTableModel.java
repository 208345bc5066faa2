package ch.veltavan.ui.model;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Table model over a list of rows of type T.
 */
public class UiTableModel<T> extends AbstractUiTableModel<UiTableModel<T>, T> {

  public UiTableModel(Supplier<List<T>> supplier, Consumer<List<T>> consumer) {
    super(supplier, consumer);
  }

}
