/*
 * Shows the text of a UiLabelModel in a plain SWT Label or in a StyledText. Both nested binders
 * push the text the same way and differ only in the widget type. Neither adds a listener to the
 * widget, so text typed into a StyledText is not written back to the model.
 */
package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiLabelModel;

import java.util.Objects;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Label;

/**
 * Binds a {@link UiLabelModel} to labels; the text goes from the model to the widget only.
 */
public class SwtLabelModelBinder extends SwtModelBinder<UiLabelModel> {

  public static class SwtLabelBinder extends SwtValueControlBinder<SwtLabelBinder, UiLabelModel, Label> {

    public SwtLabelBinder(UiLabelModel model) {
      super(model);
    }

    @Override
    public SwtLabelBinder to(Label label) {
      super.to(label);
      // Only the value is pushed on binding; unlike the checkbox and combo binders,
      // validationChanged is not called here.
      valueChanged();
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      // Objects.toString turns a null text into the empty string, because SWT's setText throws on
      // a null argument.
      ui.setText(Objects.toString(model.getText(), ""));
    }
  }

  public static class SwtStyledTextLabelBinder extends SwtValueControlBinder<SwtStyledTextLabelBinder, UiLabelModel, StyledText> {

    public SwtStyledTextLabelBinder(UiLabelModel model) {
      super(model);
    }

    @Override
    public SwtStyledTextLabelBinder to(StyledText text) {
      super.to(text);
      valueChanged();
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      // Same null guard as the Label binder.
      ui.setText(Objects.toString(model.getText(), ""));
    }
  }

  public SwtLabelModelBinder(UiLabelModel model) {
    super(model);
  }

  public SwtLabelBinder to(Label label) {
    return new SwtLabelBinder(model).to(label);
  }

  public SwtStyledTextLabelBinder to(StyledText text) {
    return new SwtStyledTextLabelBinder(model).to(text);
  }

}
