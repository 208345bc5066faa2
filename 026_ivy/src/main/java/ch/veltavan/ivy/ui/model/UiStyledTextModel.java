/*
 * Value model for StyledText with an empty text as default. It also keeps view state that is not
 * part of the value, namely the current selection and the caret offset. Neither of these is
 * written through the consumer.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.style.text.StyledText;
import ch.veltavan.ui.model.UiValueWidgetModel;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class UiStyledTextModel extends UiValueWidgetModel<UiStyledTextModel, StyledText> {

  private TextSelection selection = TextSelection.EMPTY;
  /**
   * Null means no caret offset has been recorded.
   */
  private Integer caretOffset = null;

  protected UiStyledTextModel(Supplier<StyledText> supplier, Consumer<StyledText> consumer) {
    super(supplier, consumer, new StyledText(""));
  }

  public StyledText getStyledText() {
    return getValue();
  }

  public void setStyledText(StyledText text) {
    setValue(text);
  }

  public UiStyledTextModel withDefaultStyledText(StyledText defaultText) {
    return withDefaultValue(defaultText);
  }

  public Integer getCarretOffset() {
    return caretOffset;
  }

  public void setCarretOffset(Integer offset) {
    caretOffset = offset;
  }

  public void setSelection(TextSelection selection) {
    // Null is rejected; to clear the selection, pass TextSelection.EMPTY.
    API.checkParameterNotNull(selection, "selection");
    this.selection = selection;
  }

  public TextSelection getSelection() {
    return selection;
  }

  /**
   * Positions are not checked, so end may be below start. For example, (3, 7) has length 4, (5, 5)
   * is empty with length 0, and (7, 3) gives length -4.
   */
  public static class TextSelection {
    int startPosition;
    int endPosition;

    /**
     * TextSelection with startPosition = 0 and endPosition = 0
     */
    public static final TextSelection EMPTY = new TextSelection(0, 0);

    public TextSelection(int startPosition, int endPosition) {
      this.startPosition = startPosition;
      this.endPosition = endPosition;
    }

    public int getStartPosition() {
      return startPosition;
    }

    public int getEndPosition() {
      return endPosition;
    }

    /**
     * @return true when the selection is empty, else false
     */
    public boolean isEmpty() {
      if (startPosition == endPosition) {
        return true;
      }
      return false;
    }

    /**
     * @return get the length of the selection. length = endPosition - startPosition
     */
    public int getLength() {
      return endPosition - startPosition;
    }
  }
}
