package ch.veltavan.ivy.process.acl.value.style.text;

/**
 * Styles of a StyledText value, identified by their number in the style format.
 * If new styles are added append them to the end of this enumeration.
 */
enum FormatStyle
{
  FONT_STYLE_BOLD(0),
  FONT_STYLE_ITALIC(1),
  FONT_STYLE_UNDERLINE(2),
  
  FONT_FAMILY_MONOSPACED(3),
  FONT_FAMILY_SERIF(4),
  FONT_FAMILY_SANS_SERIF(5),
  
  FONT_SIZE_SMALL(6),
  FONT_SIZE_NORMAL(7),
  FONT_SIZE_LARGE(8),
  
  FOREGROUND_COLOR_BLACK(9),
  FOREGROUND_COLOR_GRAY(10),
  FOREGROUND_COLOR_LIGHT_BLUE(11),
  FOREGROUND_COLOR_RED(12),
  FOREGROUND_COLOR_DARK_GREEN(13),
  FOREGROUND_COLOR_BLUE(14),
  FOREGROUND_COLOR_MAGENTA(15),
  FOREGROUND_COLOR_YELLOW(16),
  FOREGROUND_COLOR_ORANGE(17),
  FOREGROUND_COLOR_LIGHT_MAGENTA(18),
  FOREGROUND_COLOR_LIGHT_RED(19),
  FOREGROUND_COLOR_DARK_MAGENTA(20),
  FOREGROUND_COLOR_DARK_RED(21),
  FOREGROUND_COLOR_DARK_BLUE(22),
  FOREGROUND_COLOR_DARK_CYAN(23),
  FOREGROUND_COLOR_CYAN(24),
  FOREGROUND_COLOR_DARK_YELLOW(25),
  FOREGROUND_COLOR_GREEN(26);
  
  /**
   * This number is what the style format stores, so an existing number must never change or be
   * reused. New styles take the next free number.
   */
  private int number;
  FormatStyle(int number)
  {
    this.number = number;
  }
  
  int getNumber()
  {
    return number;
  }

  /**
   * Throws IllegalArgumentException for any number no style carries, for example 27 or -1.
   */
  static FormatStyle fromNumber(int number)
  {
    for (FormatStyle style : values())
    {
      if (style.getNumber() == number)
        return style;
    }
    throw new IllegalArgumentException("Format style with number "+number+" unknown");
  }
}
