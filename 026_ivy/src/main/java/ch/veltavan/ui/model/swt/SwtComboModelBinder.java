/*
 * Couples a UiComboModel to a JFace ComboViewer: the binder sets up content and label providers,
 * fills the viewer from the model's values and selection, and writes a selection made by the user
 * back to the model. The updatingUi flag separates these two directions, because the viewer
 * reports selection changes it is given by code as well.
 */
package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiComboModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Binds a {@link UiComboModel} to combo viewers; the selection goes both ways. A combo model
 * without values keeps the input the viewer has.
 */
public class SwtComboModelBinder<T> extends SwtModelBinder<UiComboModel<T>> {

  public static class SwtComboBinder<T> extends SwtValueControlBinder<SwtComboBinder<T>, UiComboModel<T>, ComboViewer> {

    /**
     * True while updateUiFromModel pushes input and selection into the viewer; the viewer then
     * sends selection-changed events, and the listener ignores them so the model's own selection
     * is not written back to it.
     */
    private boolean updatingUi;

    public SwtComboBinder(UiComboModel<T> model) {
      super(model);
    }

    @Override
    public SwtComboBinder<T> to(ComboViewer viewer) {
      return to(viewer, null);
    }

    /**
     * The label provider, if not null, labels the values; else the model's display texts do, if
     * it has a provider for them, else the viewer keeps its labels.
     */
    @SuppressWarnings("unchecked")
    public SwtComboBinder<T> to(ComboViewer viewer, ILabelProvider labelProvider) {
      super.to(viewer);
      // A content provider the caller set beforehand is kept; otherwise the input list is read as
      // a plain array of elements.
      if (viewer.getContentProvider() == null) {
        viewer.setContentProvider(ArrayContentProvider.getInstance());
      }
      if (labelProvider != null) {
        viewer.setLabelProvider(labelProvider);
      } else if (model.hasDisplayTextProvider()) {
        viewer.setLabelProvider(new LabelProvider() {
          @Override
          public String getText(Object element) {
            // The cast assumes every element in the viewer is a value of type T.
            return model.getDisplayText((T) element);
          }
        });
      }
      valueChanged();
      validationChanged();
      viewer.addSelectionChangedListener(event -> {
        if (!updatingUi) {
          // An empty selection gives null here, so clearing the combo sets a null selection in the
          // model.
          T selection = (T) event.getStructuredSelection().getFirstElement();
          updateModelFromUi(() -> model.setSelection(selection));
        }
      });
      return this;
    }

    @Override
    public void updateUiFromModel() {
      updatingUi = true;
      try {
        // A null list leaves whatever input the viewer already has; a list is copied, so later
        // changes to the model's list do not show in the viewer until the next update.
        List<T> items = model.getValues();
        if (items != null) {
          ui.setInput(new ArrayList<>(items));
        }
        T selection = model.getSelection();
        // A null selection clears the combo; the true argument asks the viewer to reveal the
        // selected item.
        ui.setSelection(selection == null ? StructuredSelection.EMPTY : new StructuredSelection(selection), true);
      } finally {
        updatingUi = false;
      }
    }

    @Override
    public void validationChanged() {
      super.validationChanged();
    }
  }

  private ILabelProvider labelProvider;

  public SwtComboModelBinder(UiComboModel<T> model) {
    super(model);
  }

  public SwtComboModelBinder<T> withLabelProvider(ILabelProvider newLabelProvider) {
    this.labelProvider = newLabelProvider;
    return this;
  }

  public SwtComboBinder<T> to(ComboViewer viewer) {
    // The label provider is read at binding time, so withLabelProvider must be called before to()
    // to have any effect.
    return new SwtComboBinder<>(model).to(viewer, labelProvider);
  }

}
