/*
 * Converts between a StyledText and the line-based style format written by StyleFormatBuilder.
 * Encoding is handed to that builder. Decoding splits the format into lines and gives each line a
 * fresh StyleRegionParser, which reads the region length and style numbers starting from
 * Style.DEFAULT's family, size and color and from no font styles. Start positions are not stored
 * in the format; they are rebuilt as the running sum of the earlier lengths, so decoded regions
 * lie back to back from position 0. The text travels separately and is joined with the regions
 * only at the end.
 */
package ch.veltavan.ivy.process.acl.value.style.text;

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

/**
 * Converter for style values. Supports the listed colors and styles of a StyledText value.
 * If new styles or colors are added it is important to ensure that this is a backward
 * compatible change.
 */
public class StyledTextConverter
{ 
  public String toStyleFormat(StyledText styledText)
  {
    return new StyleFormatBuilder(styledText).toString();
  }
  
  /**
   * The text is not checked against the format; the regions come from styleFormat alone.
   */
  public StyledText toStyledText(String text, String styleFormat)
  {
    return new StyledText(text, toStyleRegions(styleFormat));
  }
  
  private List<StyleRegion> toStyleRegions(String styleFormat)
  {
    int startPosition = 0;
    // StringTokenizer skips empty tokens, so blank lines and a trailing newline produce no region.
    StringTokenizer tokenizer = new StringTokenizer(styleFormat, "\n", false);
    List<StyleRegion> regions = new ArrayList<StyleRegion>();
    while (tokenizer.hasMoreTokens())
    {
      String styleRegionFormat = tokenizer.nextToken();
      StyleRegion region = new StyleRegionParser(styleRegionFormat, startPosition).parse();
      regions.add(region);
      // Example: "4,5\n3,5,0\n3,5" gives regions starting at 0, 4 and 7.
      startPosition += region.getLength();
    }
    return regions;
  }
  
  private static class StyleRegionParser
  {
    private String styleFormat;
    private int startPosition;
    private int length;
    /**
     * Counts the tokens read so far on this line; while it is 0, the next token is taken as the
     * length.
     */
    private int position;
    
    /**
     * These start at the values the builder omits, so a line without size or color codes decodes
     * to the default size and color.
     */
    private EnumSet<FontStyle> fontStyles = EnumSet.noneOf(FontStyle.class);
    private FontFamily fontFamily = Style.DEFAULT.getFont().getFamily();
    private FontSize fontSize = Style.DEFAULT.getFont().getSize();
    private Color foregroundColor = Style.DEFAULT.getForegroundColor();
    
    public StyleRegionParser(String styleFormat, int startPosition)
    {
      this.styleFormat = styleFormat;
      this.startPosition = startPosition;
    }
    
    public StyleRegion parse()
    {
      StringTokenizer tokenizer = new StringTokenizer(styleFormat, ",", false);
      while(tokenizer.hasMoreTokens())
      {
        String numberStr = tokenizer.nextToken();
        // Integer.parseInt throws NumberFormatException for a token with spaces or other
        // non-digits.
        int number = Integer.parseInt(numberStr);
  
        if (position == 0)
        {
          length = number;
        }
        else
        {
          setStyle(number);
        }
        position++;
      }
      // For family, size and color a later code of the same kind overwrites an earlier one, while
      // font-style codes add up in the set.
      return new StyleRegion(startPosition, length, new Style(new Font(fontFamily, fontSize, fontStyles), foregroundColor));
    }
    
    private void setStyle(int styleNr)
    {
      // fromNumber throws IllegalArgumentException for a number that has no FormatStyle, before
      // the switch is reached.
      FormatStyle style = FormatStyle.fromNumber(styleNr);
      switch (style)
      {
        // style
      case FONT_STYLE_BOLD:
        // Adding the same style twice leaves the EnumSet unchanged, so duplicate codes are
        // harmless.
        fontStyles.add(FontStyle.BOLD);
        break;
  
      case FONT_STYLE_ITALIC:
        fontStyles.add(FontStyle.ITALIC);
        break;
        
      case FONT_STYLE_UNDERLINE:
        fontStyles.add(FontStyle.UNDERLINE);
        break;
        
        // font family
      case FONT_FAMILY_MONOSPACED:
        fontFamily = FontFamily.MONOSPACED;
        break;
      case FONT_FAMILY_SERIF:
        fontFamily = FontFamily.SERIF;
        break;
      case FONT_FAMILY_SANS_SERIF:
        fontFamily = FontFamily.SANS_SERIF;
        break;
  
        // font size
      case FONT_SIZE_SMALL:
        fontSize = FontSize.SMALL;
        break;
      case FONT_SIZE_NORMAL:
        fontSize = FontSize.NORMAL;
        break;
      case FONT_SIZE_LARGE:
        fontSize = FontSize.LARGE;
        break;
  
        // foreground color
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

      default:
        throw new IllegalArgumentException("Unknown style "+styleNr);
      }
    }
  }
}
