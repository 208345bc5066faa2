package ch.veltavan.cli;

/**
 * How a {@link StyledText} looks on a console that understands ANSI escape codes.
 */
public enum Style
{
  /** no styling */
  DEFAULT(""),
  /** the colour of the product's brand */
  IVY("1;36"),
  IMPORTANT("1"),
  SUCCESSFUL("32"),
  WARNING("33"),
  ERROR("31");

  private final String ansiCodes;

  private Style(String ansiCodes)
  {
    this.ansiCodes = ansiCodes;
  }

  /**
   * @return the SGR codes of the style, e.g. "1;36"; empty for no styling
   */
  String ansiCodes()
  {
    return ansiCodes;
  }
}
