package ch.veltavan.ivy.scripting.expander;

import ch.veltavan.api.API;

/**
 * Represents a single text with a marked position. Utility to work with text segments
 */
public record TextWithPosition(String text, int position) {

  /**
   * Create a text with a leading position
   */
  public TextWithPosition {
    API.checkParameterNotNull(text, "text");
    // The position may equal text.length(), which marks the end of the text.
    API.checkParameterRange(position, "position", 0, text.length());
  }

  /**
   * Create a text with a leading position at end of text
   */
  public TextWithPosition(String text) {
    // A null text is passed on with position 0, so the null check above reports it instead of
    // length() failing first.
    this(text, text == null ? 0 : text.length());
  }

  public TextWithPosition movePositionTo(int newPosition) {
    return new TextWithPosition(text, newPosition);
  }

  /**
   * Creates a new {@link TextWithPosition}. Cuts the new {@link #text} from the origin text. The position stays
   * relative to the origin's {@link #position}.
   * 
   * @param fromStart The absolute start position of the new relative text in the original text
   * @param length the length of the relative text after {@code fromStart}
   */
  public TextWithPosition subTextFromLength(int fromStart, int length) {
    // The position is shifted by the cut start. For "abcdef" at position 4, subTextFromLength(2,
    // 3) gives "cde" at position 2. An origin position before fromStart, or past the new end, is
    // rejected by the constructor.
    return new TextWithPosition(text.substring(fromStart, fromStart + length), position - fromStart);
  }
  
  /**
   * Same as {@link #subTextFromLength(int, int)}, but {@code toEnd} is the absolute end position (exclusive) in the original text.
   */
  public TextWithPosition subTextFromTo(int fromStart, int toEnd) {
    return new TextWithPosition(text.substring(fromStart, toEnd), position - fromStart);
  }
  
  /**
   * prefix() and suffix() split the text at the position, so together they always rebuild it.
   */
  public String prefix() {
    return text.substring(0, position);
  }
  
  public String suffix() {
    return text.substring(position);
  }
  
  public boolean isBlank() {
    return text.isBlank();
  }

  public char charAt(int pos) {
    return text.charAt(pos);
  }
}
