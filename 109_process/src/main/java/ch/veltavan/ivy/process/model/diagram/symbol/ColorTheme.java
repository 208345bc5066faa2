package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.Objects;

/**
 * Foreground and background colors of diagram elements.
 *
 * They can be changed during runtime.
 *
 */
public final class ColorTheme {

  private final Color foregroundColor;
  private final Color backgroundColor;

  /**
   * Replaced as a whole by current(Color, Color). It starts as black foreground on white
   * background.
   */
  private static ColorTheme current;

  static {
    current = new ColorTheme(Color.BLACK, Color.WHITE);
  }

  private ColorTheme(Color foregroundColor, Color backgroundColor) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
  }

  /**
   * The foreground color.
   *
   * @return foreground color
   */
  public Color foregroundColor() {
    return this.foregroundColor;
  }

  /**
   * The background color.
   *
   * @return background color
   */
  public Color backgroundColor() {
    return this.backgroundColor;
  }

  /**
   * Get the currently active ColorTheme.
   */
  public static ColorTheme current() {
    return current;
  }

  /**
   * Set the currently active ColorTheme. The current ColorTheme defines the default foreground and
   * background colors for all diagram elements.
   *
   * @param foreground active foreground color (default black, or null if none)
   * @param background active background color (default white, or null if none)
   */
  public static void current(Color foreground, Color background) {
    // Either color may be null. Objects.equals treats null as equal to null, and an equal theme
    // keeps the existing instance.
    ColorTheme theme = new ColorTheme(foreground, background);
    if (theme.equals(current)) {
      return;
    }

    current = theme;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Requires the exact class, matching getClass-based equality elsewhere.
    if (obj == null || obj.getClass() != ColorTheme.class) {
      return false;
    }
    ColorTheme other = (ColorTheme) obj;
    if (Objects.equals(this.foregroundColor, other.foregroundColor)
            && Objects.equals(this.backgroundColor, other.backgroundColor)) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.foregroundColor, this.backgroundColor);
  }
}
