/*
 * Parses a text encoding of styled text into a StyledText made of consecutive StyleRegions. The
 * input has one region per line, and each line is a comma-separated list of integers. The first
 * integer is the region's length and the rest are style codes resolved through FormatStyle.
 * toStyleRegions places the regions end to end and gives each line its own StyleRegionParser,
 * which starts from the default font and color. Codes for family, size and color replace the
 * current value, and font-style codes are added to a set.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.process.model.value.style.text.Color;
import ch.veltavan.ivy.process.model.value.style.text.Font;
import ch.veltavan.ivy.process.model.value.style.text.FontFamily;
import ch.veltavan.ivy.process.model.value.style.text.FontSize;
import ch.veltavan.ivy.process.model.value.style.text.FontStyle;
import ch.veltavan.ivy.process.model.value.style.text.Style;
import ch.veltavan.ivy.process.model.value.style.text.StyleRegion;
import ch.veltavan.ivy.process.model.value.style.text.StyledText;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public class FormatConversion_9_4_0_Parser
{
  /**
   * Maps each style code in the encoding to one style setting, with the code kept in its own field
   * instead of relying on declaration order.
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
     * Scans all constants linearly, so a code outside 0 to 26 throws IllegalArgumentException
     * instead of returning null.
     */
    static FormatStyle fromNumber(int number)
    {
      for (FormatStyle style : values())
      {
        if (style.getNumber() == number)
        {
          return style;
        }
      }
      throw new IllegalArgumentException("Format style with number "+ number +" unknown");
    }
    
  }

  public static StyledText toStyledText(String text, String styleFormat)
  {
    return new StyledText(text, toStyleRegions(styleFormat));
  }

  public static List<StyleRegion> toStyleRegions(String styleFormat)
  {
    int startPosition = 0;
    // Empty lines between consecutive newlines produce no token, and whitespace-only lines are
    // skipped below. A "\r" left at the end of a line reaches Integer.parseInt and makes it throw
    // NumberFormatException.
    StringTokenizer tokenizer = new StringTokenizer(styleFormat, "\n", false);
    List<StyleRegion> regions = new ArrayList<>();
    while (tokenizer.hasMoreTokens())
    {
      String styleRegionFormat = tokenizer.nextToken();
      if (StringUtils.isNotBlank(styleRegionFormat))
      {
        // A fresh parser per line keeps one region's styles from leaking into the next, since
        // StyleRegionParser accumulates state in fields.
        StyleRegion region = new StyleRegionParser(startPosition).parse(styleRegionFormat);
        regions.add(region);
        // Regions are placed back to back: the lines "3,0" and "4,12" give a bold region at 0 with
        // length 3 and a red region at 3 with length 4.
        startPosition += region.getLength();
      }
    }
    return regions;
  }

  /**
   * Holds the style being built for a single region and is mutable, so a second parse call on the
   * same instance builds on the styles already set.
   */
  public static class StyleRegionParser
  {
    private int startPosition;

    private int length;

    /**
     * Font styles start empty, and family, size and color start at Style.DEFAULT's values, so a
     * line with only a length yields default styling.
     */
    private EnumSet<FontStyle> fontStyles = EnumSet.noneOf(FontStyle.class);

    private FontFamily fontFamily = Style.DEFAULT.getFont().getFamily();

    private FontSize fontSize = Style.DEFAULT.getFont().getSize();

    private Color foregroundColor = Style.DEFAULT.getForegroundColor();

    public StyleRegionParser(int startPosition)
    {
      this.startPosition = startPosition;
    }

    public StyleRegion parse(String styleFormat)
    {
      List<Integer> numbers = rawRegionToInt(styleFormat);
      return parse(numbers);
    }

    /**
     * Empty tokens are skipped, so "5,,0" parses like "5,0". Tokens are not trimmed, so "5, 0"
     * makes Integer.parseInt throw NumberFormatException.
     */
    private static List<Integer> rawRegionToInt(String styleFormat)
    {
      List<Integer> styles = new ArrayList<>();
      StringTokenizer tokenizer = new StringTokenizer(styleFormat, ",", false);
      while (tokenizer.hasMoreTokens())
      {
        String numberStr = tokenizer.nextToken();
        int number = Integer.parseInt(numberStr);
        styles.add(number);
      }
      return styles;
    }

    /**
     * Position 0 sets the length and every later number is applied in order through setStyle. For
     * "5,12,14,0" the length is 5, BLUE overrides RED, and BOLD is added. An empty list leaves
     * length at its current value and the style unchanged.
     */
    public StyleRegion parse(List<Integer> numbers)
    {
      for (int pos = 0; pos < numbers.size(); pos++)
      {
        int number = numbers.get(pos);
        if (pos == 0)
        {
          length = number;
        }
        else
        {
          setStyle(number);
        }
      }
      // The EnumSet field is passed into the Font as is, so further setStyle calls on this parser
      // after parse may affect what the Font sees.
      return new StyleRegion(startPosition, length, new Style(new Font(fontFamily,
              fontSize, fontStyles), foregroundColor));
    }

    /**
     * Font-style codes add to the set, while family, size and color codes overwrite the previous
     * value, so the last code of each kind wins.
     */
    public void setStyle(int styleNr)
    {
      FormatStyle style = FormatStyle.fromNumber(styleNr);
      switch (style)
      {
        case FONT_STYLE_BOLD:
          fontStyles.add(FontStyle.BOLD);
          break;
        case FONT_STYLE_ITALIC:
          fontStyles.add(FontStyle.ITALIC);
          break;
        case FONT_STYLE_UNDERLINE:
          fontStyles.add(FontStyle.UNDERLINE);
          break;
        case FONT_FAMILY_MONOSPACED:
          fontFamily = FontFamily.MONOSPACED;
          break;
        case FONT_FAMILY_SERIF:
          fontFamily = FontFamily.SERIF;
          break;
        case FONT_FAMILY_SANS_SERIF:
          fontFamily = FontFamily.SANS_SERIF;
          break;
        case FONT_SIZE_SMALL:
          fontSize = FontSize.SMALL;
          break;
        case FONT_SIZE_NORMAL:
          fontSize = FontSize.NORMAL;
          break;
        case FONT_SIZE_LARGE:
          fontSize = FontSize.LARGE;
          break;
        case FOREGROUND_COLOR_BLACK:
          foregroundColor = Color.BLACK;
          break;
        case FOREGROUND_COLOR_GRAY:
          foregroundColor = Color.GRAY;
          break;
        case FOREGROUND_COLOR_LIGHT_BLUE:
          foregroundColor = Color.LIGHT_BLUE;
          break;
        case FOREGROUND_COLOR_RED:
          foregroundColor = Color.RED;
          break;
        case FOREGROUND_COLOR_DARK_GREEN:
          foregroundColor = Color.DARK_GREEN;
          break;
        case FOREGROUND_COLOR_BLUE:
          foregroundColor = Color.BLUE;
          break;
        case FOREGROUND_COLOR_MAGENTA:
          foregroundColor = Color.MAGENTA;
          break;
        case FOREGROUND_COLOR_YELLOW:
          foregroundColor = Color.YELLOW;
          break;
        case FOREGROUND_COLOR_ORANGE:
          foregroundColor = Color.ORANGE;
          break;
        case FOREGROUND_COLOR_LIGHT_MAGENTA:
          foregroundColor = Color.LIGHT_MAGENTA;
          break;
        case FOREGROUND_COLOR_LIGHT_RED:
          foregroundColor = Color.LIGHT_RED;
          break;
        case FOREGROUND_COLOR_DARK_MAGENTA:
          foregroundColor = Color.DARK_MAGENTA;
          break;
        case FOREGROUND_COLOR_DARK_RED:
          foregroundColor = Color.DARK_RED;
          break;
        case FOREGROUND_COLOR_DARK_BLUE:
          foregroundColor = Color.DARK_BLUE;
          break;
        case FOREGROUND_COLOR_DARK_CYAN:
          foregroundColor = Color.DARK_CYAN;
          break;
        case FOREGROUND_COLOR_CYAN:
          foregroundColor = Color.CYAN;
          break;
        case FOREGROUND_COLOR_DARK_YELLOW:
          foregroundColor = Color.DARK_YELLOW;
          break;
        case FOREGROUND_COLOR_GREEN:
          foregroundColor = Color.GREEN;
          break;
        // Every FormatStyle constant has a case above, so this branch is reached only if a
        // constant is added without a matching case.
        default:
          throw new IllegalArgumentException("Unknown style " + styleNr);
      }
    }
  }
}
