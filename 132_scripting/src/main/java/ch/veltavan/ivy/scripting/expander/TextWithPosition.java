/*
 * Immutable pair of a text and a cursor offset into it. The compact constructor rejects null text
 * and any position outside 0 to the text length.
 */
package ch.veltavan.ivy.scripting.expander;

import ch.veltavan.api.API;

public record TextWithPosition(String text, int position) {

  public TextWithPosition {
    API.checkParameterNotNull(text, "text");
    API.checkParameterRange(position, "position", 0, text.length());
  }

  public TextWithPosition(String text) {
    this(text, text == null ? 0 : text.length());
  }

  public TextWithPosition movePositionTo(int newPosition) {
    return new TextWithPosition(text, newPosition);
  }

  /**
   * Sub-text methods shift the cursor by fromStart so it stays on the same character, and the
   * range check fails if the cursor lies outside the cut.
   */
  public TextWithPosition subTextFromLength(int fromStart, int length) {
    return new TextWithPosition(text.substring(fromStart, fromStart + length), position - fromStart);
  }

  public TextWithPosition subTextFromTo(int fromStart, int toEnd) {
    return new TextWithPosition(text.substring(fromStart, toEnd), position - fromStart);
  }

  public boolean isBlank() {
    return text.isBlank();
  }

  public char charAt(int pos) {
    return text.charAt(pos);
  }
}
