package ch.veltavan.ui.model;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Model of a tree table whose value is the root node. The tree is walked through the parent and
 * children functions; replacing a child is left to the replace function.
 */
public abstract class AbstractUiTreeTableModel<M extends AbstractUiTreeTableModel<M, T>, T> extends UiValueWidgetModel<M, T> {

  /**
   * A request to put a new child in the place of an old one below the parent.
   */
  public static class ReplaceChild<T> {

    private final T parent;
    private final T oldChild;
    private final T newChild;

    public ReplaceChild(T parent, T oldChild, T newChild) {
      this.parent = parent;
      this.oldChild = oldChild;
      this.newChild = newChild;
    }

    public T getParent() {
      return parent;
    }

    public T getOldChild() {
      return oldChild;
    }

    public T getNewChild() {
      return newChild;
    }
  }

  private final Function<T, T> parentSupplier;
  private final Function<T, List<T>> childrenSupplier;
  private final Function<ReplaceChild<T>, T> replaceChild;

  protected AbstractUiTreeTableModel(Supplier<T> supplier, Consumer<T> consumer, Function<T, T> parentSupplier,
          Function<T, List<T>> childrenSupplier, Function<ReplaceChild<T>, T> replaceChild) {
    super(supplier, consumer, null);
    this.parentSupplier = parentSupplier;
    this.childrenSupplier = childrenSupplier;
    this.replaceChild = replaceChild;
  }

  public T getRoot() {
    return getValue();
  }

  public void setRoot(T root) {
    setValue(root);
  }

  public Function<T, T> getParentSupplier() {
    return parentSupplier;
  }

  public Function<T, List<T>> getChildrenSupplier() {
    return childrenSupplier;
  }

  /**
   * Puts the new child in the place of the old one below the parent, as the replace function
   * does it, and gives back what that function gives.
   */
  public T replaceChild(T parent, T oldChild, T newChild) {
    return replaceChild.apply(new ReplaceChild<>(parent, oldChild, newChild));
  }

}
