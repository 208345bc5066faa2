package ch.veltavan.ui.model;

import java.util.function.Function;

/**
 * Model of a dialog that takes an input I and gives a result O. The binder hands over the
 * function that opens the real dialog; until then open gives null.
 */
public class UiDialogModel<I, O> extends UiWidgetModel<UiDialogModel<I, O>> {

  private Function<I, O> opener = input -> null;

  public O open(I input) {
    return opener.apply(input);
  }

  public void setOpener(Function<I, O> opener) {
    this.opener = opener;
  }

}
