package ch.veltavan.ui.model.swt;

import ch.veltavan.swt.table.TableComposite;
import ch.veltavan.ui.model.AbstractUiTableModel;

import java.util.ArrayList;
import java.util.Objects;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Binds a table model to table composites. {@link #to(TableComposite)} shows the model's rows;
 * {@link SwtTableCompositeBinder#toUpdatable(TableComposite)} also writes the table's changes
 * back to the model.
 */
public class SwtTableModelBinder<T> extends SwtModelBinder<AbstractUiTableModel<?, T>> {

  /**
   * Keeps the viewer's selected row and the model's selection equal.
   */
  public static class ViewerSelectionBinder<T> {

    private final AbstractUiTableModel<?, T> model;
    private StructuredViewer viewer;
    private boolean updatingUi;

    public ViewerSelectionBinder(AbstractUiTableModel<?, T> model) {
      this.model = model;
    }

    @SuppressWarnings("unchecked")
    public ViewerSelectionBinder<T> to(StructuredViewer newViewer) {
      this.viewer = newViewer;
      viewer.addSelectionChangedListener(event -> {
        if (!updatingUi) {
          model.setSelection((T) event.getStructuredSelection().getFirstElement());
        }
      });
      return this;
    }

    /**
     * Selects the model's selected row in the viewer.
     */
    public void selectionChanged() {
      if (viewer == null || viewer.getControl().isDisposed()) {
        return;
      }
      T selection = model.getSelection();
      Object shown = viewer.getStructuredSelection().getFirstElement();
      if (Objects.equals(selection, shown)) {
        return;
      }
      updatingUi = true;
      try {
        viewer.setSelection(selection == null ? StructuredSelection.EMPTY : new StructuredSelection(selection), true);
      } finally {
        updatingUi = false;
      }
    }
  }

  public static class SwtTableCompositeBinder<T> extends SwtValueControlBinder<SwtTableCompositeBinder<T>, AbstractUiTableModel<?, T>, TableComposite<T>> {

    private ViewerSelectionBinder<T> selector;

    public SwtTableCompositeBinder(AbstractUiTableModel<?, T> model) {
      super(model);
    }

    /**
     * Shows the model's rows and keeps the selection; changes in the table are not written back.
     */
    @Override
    public SwtTableCompositeBinder<T> to(TableComposite<T> table) {
      super.to(table);
      if (model.getNewRowSupplier() != null) {
        table.withNewRowSupplier(model.getNewRowSupplier());
      }
      selector = new ViewerSelectionBinder<T>(model).to(table.getViewer());
      valueChanged();
      validationChanged();
      return this;
    }

    /**
     * Like {@link #to(TableComposite)}, and every change in the table replaces the model's rows.
     */
    public SwtTableCompositeBinder<T> toUpdatable(TableComposite<T> table) {
      to(table);
      table.addChangeListener(() -> updateModelFromUi(() -> model.setRows(new ArrayList<>(ui.getItems()))));
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      ui.setItems(new ArrayList<>(model.getRows()));
      selector.selectionChanged();
    }

    @Override
    protected void selectionChanged() {
      selector.selectionChanged();
    }
  }

  public SwtTableModelBinder(AbstractUiTableModel<?, T> model) {
    super(model);
  }

  public SwtTableCompositeBinder<T> to(TableComposite<T> table) {
    return new SwtTableCompositeBinder<>(model).to(table);
  }

}
