/*
 * Keeps a text field and a text model equal both ways: edits go to the model through
 * updateModelFromUi, and model changes reach the field only when its text differs.
 */
package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiTextModel;

import java.util.Objects;

import org.eclipse.swt.widgets.Text;

/**
 * Binds a {@link UiTextModel} to text fields; the text goes both ways.
 */
public class SwtTextModelBinder extends SwtModelBinder<UiTextModel> {

  public static class SwtTextBinder extends SwtValueControlBinder<SwtTextBinder, UiTextModel, Text> {

    /**
     * Set while the model's text is written to the field, so the modify event this raises is not
     * sent back to the model.
     */
    private boolean updatingUi;

    public SwtTextBinder(UiTextModel model) {
      super(model);
    }

    @Override
    public SwtTextBinder to(Text text) {
      super.to(text);
      valueChanged();
      validationChanged();
      text.addModifyListener(event -> {
        if (!updatingUi) {
          updateModelFromUi(() -> model.setText(text.getText()));
        }
      });
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      // A null model text shows as an empty field.
      String text = Objects.toString(model.getText(), "");
      // Setting the same text again would move the caret.
      if (!text.equals(ui.getText())) {
        updatingUi = true;
        try {
          ui.setText(text);
        } finally {
          updatingUi = false;
        }
      }
    }
  }

  public SwtTextModelBinder(UiTextModel model) {
    super(model);
  }

  public SwtTextBinder to(Text text) {
    return new SwtTextBinder(model).to(text);
  }

}
