package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiDialogModel;

import java.util.function.Function;

/**
 * Binds a {@link UiDialogModel} to the function that opens the real dialog.
 */
public class SwtDialogModelBinder<I, O> extends SwtModelBinder<UiDialogModel<I, O>> {

  public SwtDialogModelBinder(UiDialogModel<I, O> model) {
    super(model);
  }

  public void to(Function<I, O> dialogOpener) {
    model.setOpener(dialogOpener);
  }

}
