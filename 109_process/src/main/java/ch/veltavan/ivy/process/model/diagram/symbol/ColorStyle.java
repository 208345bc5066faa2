package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.Objects;

/**
 * A Diagram color style.
 *
 * Provide a simple color style object to allow control of coloring of symbols in the process
 * diagram.
 *
 */
public final class ColorStyle {

  private static final String DEFAULT_STYLE_ENCODING = "";

  private final ThemedColor upperColor;
  private final ThemedColor lowerColor;
  private final ThemedColor borderColor;

  /**
   * Color style which defines the basic colors of symbols in the process diagram. The
   * <code>upperColor</code> defines the upper part (when gradient is used) of the symbol or the background
   * color (when no gradient is used), the <code>lowerColor</code> defines the lower part of the symbol
   * (when gradient is used) and the <code>borderColor</code> defines a border around the symbol.
   *
   * @param upperColor the upper (top) color
   * @param lowerColor the lower (bottom) color
   * @param borderColor the border color
   */
  public ColorStyle(Color upperColor, Color lowerColor, Color borderColor) {
    this(ThemedColor.fromColor(upperColor), ThemedColor.fromColor(lowerColor), ThemedColor.fromColor(borderColor));
  }

  ColorStyle(ThemedColor upperColor, ThemedColor lowerColor, ThemedColor borderColor) {
    // Only the border is required. Upper and lower may be null, and their getters then return
    // null.
    API.checkParameterNotNull(borderColor, "borderColor");
    this.upperColor = upperColor;
    this.lowerColor = lowerColor;
    this.borderColor = borderColor;
  }

  /**
   * Factory method from encoded style definition.
   *
   * @param style encoded colors in format "ec|ec|ec"
   * @return the color style for the specified encoded string
   */
  public static ColorStyle fromString(String style) {
    // A null input is treated like the empty encoding that encode() produces for the default
    // style.
    if (style == null || style.equals(DEFAULT_STYLE_ENCODING)) {
      return defaultStyle();
    }
    // String.split drops trailing empty tokens, so "x||" yields one token, while "|y" yields an
    // empty first token and then "y".
    String[] tokens = style.split("\\|");
    if (tokens.length > 3) {
      throw new IllegalArgumentException("Parameter style defines more than 3 colors");
    }

    // The border is never null. Black is kept when the third token is absent or decodes to null.
    // Upper and lower stay null when their tokens are absent.
    ThemedColor borderColor = ThemedColor.fromColor(Color.BLACK); // define default color (if missing)
    ThemedColor upperColor = null;
    ThemedColor lowerColor = null;

    if (tokens.length >= 1) {
      upperColor = ThemedColor.decode(tokens[0]);
    }

    if (tokens.length >= 2) {
      lowerColor = ThemedColor.decode(tokens[1]);
    }

    if (tokens.length >= 3) {
      ThemedColor c = ThemedColor.decode(tokens[2]);
      if (c != null) {
        borderColor = c;
      }
    }

    return new ColorStyle(upperColor, lowerColor, borderColor);
  }

  /**
   * Get the ColorStyle which has no gradient and whiteBg.
   */
  public static ColorStyle white() {
    return DefaultColorStyles.white();
  }

  /**
   * Get the default ColorStyle which is equal to no color styles.
   */
  public static ColorStyle defaultStyle() {
    return DefaultColorStyles.defaultStyle();
  }

  /**
   * The upper (top) color.
   *
   * @return (background) color
   */
  public Color upperColor() {
    if (this.upperColor == null) {
      return null;
    }
    return this.upperColor.toColor();
  }

  /**
   * The lower (bottom) color.
   *
   * @return (background) color
   */
  public Color lowerColor() {
    if (this.lowerColor == null) {
      return null;
    }
    return this.lowerColor.toColor();
  }

  /**
   * The border color of outer symbol.
   *
   * @return (frame) color to be drawn around symbol
   */
  public Color borderColor() {
    return this.borderColor.toColor();
  }

  @Override
  public String toString() {
    return "ColorStyle [style=" + encode() + "]";
  }

  /**
   * Encode colors used for symbols.
   *
   * Encode: uc|lc|bc
   *
   * @return the encoded color string (or empty string if default style)
   */
  public String encode() {
    // A style equal to the default style encodes to an empty string instead of the three-slot
    // form.
    if (this.equals(defaultStyle())) {
      return DEFAULT_STYLE_ENCODING;
    }

    // Otherwise the result always has three slots separated by '|', with empty slots for null
    // colors. For example, only upper u and border b gives "u||b".
    StringBuilder sb = new StringBuilder();
    if (this.upperColor != null) {
      sb.append(this.upperColor.encode());
    }
    sb.append('|'); // Delimiter value
    if (this.lowerColor != null) {
      sb.append(this.lowerColor.encode());
    }
    sb.append('|'); // Delimiter border
    if (this.borderColor != null) {
      sb.append(this.borderColor.encode());
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    ColorStyle style = (ColorStyle) obj;
    if (Objects.equals(this.borderColor, style.borderColor)
            && Objects.equals(this.upperColor, style.upperColor)
            && Objects.equals(this.lowerColor, style.lowerColor)) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.borderColor, this.upperColor, this.lowerColor);
  }
}
