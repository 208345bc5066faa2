/*
 * Serializes a StyledText's style regions into a line-based format in which each line is a region
 * length followed by comma-prefixed FormatStyle numbers. toString walks the regions in order and
 * fills gaps before, between and after them with default-style regions. Each region is passed down
 * the overloaded appendStyleFormat methods, from style to font to family, size, font styles and
 * color, and all of them write into one shared StringBuilder. Size and color equal to
 * Style.DEFAULT are left out, because the parser in StyledTextConverter starts from those
 * defaults.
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

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class StyleFormatBuilder
{
  /**
   * Collects the output of every appendStyleFormat and append call; toString returns its contents.
   */
  private StringBuilder builder = new StringBuilder();
  private StyledText styledText;
  
  /**
   * Lookup tables from model values to format numbers, filled once in the static block; a value
   * missing from a table makes the matching appendStyleFormat throw IllegalArgumentException.
   */
  private final static Map<Color, FormatStyle> FOREGROUND_COLOR_MAPPINGS = new HashMap<Color, FormatStyle>();
  private final static Map<FontFamily, FormatStyle> FONT_FAMILY_MAPPINGS = new HashMap<FontFamily, FormatStyle>();
  private final static Map<FontSize, FormatStyle> FONT_SIZE_MAPPINGS = new HashMap<FontSize, FormatStyle>();
  
  static
  {
    FOREGROUND_COLOR_MAPPINGS.put(Color.BLACK, FormatStyle.FOREGROUND_COLOR_BLACK);
    FOREGROUND_COLOR_MAPPINGS.put(Color.BLUE, FormatStyle.FOREGROUND_COLOR_BLUE);
    FOREGROUND_COLOR_MAPPINGS.put(Color.CYAN, FormatStyle.FOREGROUND_COLOR_CYAN);
    FOREGROUND_COLOR_MAPPINGS.put(Color.DARK_BLUE, FormatStyle.FOREGROUND_COLOR_DARK_BLUE);
    FOREGROUND_COLOR_MAPPINGS.put(Color.DARK_CYAN, FormatStyle.FOREGROUND_COLOR_DARK_CYAN);
    FOREGROUND_COLOR_MAPPINGS.put(Color.DARK_GREEN, FormatStyle.FOREGROUND_COLOR_DARK_GREEN);
    FOREGROUND_COLOR_MAPPINGS.put(Color.DARK_MAGENTA, FormatStyle.FOREGROUND_COLOR_DARK_MAGENTA);
    FOREGROUND_COLOR_MAPPINGS.put(Color.DARK_RED, FormatStyle.FOREGROUND_COLOR_DARK_RED);
    FOREGROUND_COLOR_MAPPINGS.put(Color.DARK_YELLOW, FormatStyle.FOREGROUND_COLOR_DARK_YELLOW);
    FOREGROUND_COLOR_MAPPINGS.put(Color.GREEN, FormatStyle.FOREGROUND_COLOR_GREEN);
    FOREGROUND_COLOR_MAPPINGS.put(Color.GRAY, FormatStyle.FOREGROUND_COLOR_GRAY);
    FOREGROUND_COLOR_MAPPINGS.put(Color.LIGHT_BLUE, FormatStyle.FOREGROUND_COLOR_LIGHT_BLUE);
    FOREGROUND_COLOR_MAPPINGS.put(Color.LIGHT_MAGENTA, FormatStyle.FOREGROUND_COLOR_LIGHT_MAGENTA);
    FOREGROUND_COLOR_MAPPINGS.put(Color.LIGHT_RED, FormatStyle.FOREGROUND_COLOR_LIGHT_RED);
    FOREGROUND_COLOR_MAPPINGS.put(Color.MAGENTA, FormatStyle.FOREGROUND_COLOR_MAGENTA);
    FOREGROUND_COLOR_MAPPINGS.put(Color.ORANGE, FormatStyle.FOREGROUND_COLOR_ORANGE);
    FOREGROUND_COLOR_MAPPINGS.put(Color.RED, FormatStyle.FOREGROUND_COLOR_RED);
    FOREGROUND_COLOR_MAPPINGS.put(Color.YELLOW, FormatStyle.FOREGROUND_COLOR_YELLOW);
    FONT_FAMILY_MAPPINGS.put(FontFamily.MONOSPACED, FormatStyle.FONT_FAMILY_MONOSPACED);
    FONT_FAMILY_MAPPINGS.put(FontFamily.SERIF, FormatStyle.FONT_FAMILY_SERIF);
    FONT_FAMILY_MAPPINGS.put(FontFamily.SANS_SERIF, FormatStyle.FONT_FAMILY_SANS_SERIF);
    FONT_SIZE_MAPPINGS.put(FontSize.SMALL, FormatStyle.FONT_SIZE_SMALL);
    FONT_SIZE_MAPPINGS.put(FontSize.NORMAL, FormatStyle.FONT_SIZE_NORMAL);
    FONT_SIZE_MAPPINGS.put(FontSize.LARGE, FormatStyle.FONT_SIZE_LARGE);
  }
  
  public StyleFormatBuilder(StyledText styledText)
  { 
    this.styledText = styledText;
  }
  
  @Override
  public String toString()
  {
    // startPosition is the first character not yet covered by an emitted line and endPosition the
    // end of the last region, which the loop treats as inclusive by resuming at end + 1.
    int startPosition = 0;
    int endPosition = 0;
    for (StyleRegion region : styledText.getStyleRegions())
    {
      // Regions are expected in ascending order. A region that starts past the covered text first
      // gets a default-style filler line, because the parser derives each start from the summed
      // lengths. Example: a first region at 4 yields a filler of length 4 - 0 = 4.
      if (region.getStartPosition() > startPosition)
      {
        appendStyleFormat(new StyleRegion(startPosition, region.getStartPosition() - startPosition, Style.DEFAULT));
        builder.append("\n");
      }
      appendStyleFormat(region);
      builder.append("\n");
      endPosition = region.getEndPosition();
      startPosition = endPosition + 1; 
    }
    // Adds a trailing default region, with no closing newline, for text after the last region.
    // Example: 10-char text whose last region ends at 6 gives startPosition 7; 7 < 10, so the
    // filler has length 10 - 7 = 3. With no regions startPosition stays 0, nothing is written and
    // the result is empty.
    if (startPosition > 0 && endPosition + 1 < styledText.getText().length())
    {
      appendStyleFormat(new StyleRegion(startPosition, styledText.getText().length() - startPosition, Style.DEFAULT));
    }
    return builder.toString();
  }
  
  private void appendStyleFormat(StyleRegion region)
  {
    // The length comes first on each line, since the parser reads a line's first token as the
    // length and every later token as a style number.
    builder.append(region.getLength());
    appendStyleFormat(region.getStyle());
  }
  
  private void appendStyleFormat(Style style)
  {
    // Codes are written as family, size, font styles, then color; the parser applies each number
    // on its own, so this order only keeps the output stable.
    appendStyleFormat(style.getFont());
    appendStyleFormat(style.getForegroundColor());
  }
  
  private void appendStyleFormat(Font font)
  {
    appendStyleFormat(font.getFamily());
    appendStyleFormat(font.getSize());
    appendStyleFormat(font.getStyles());
  }
  
  private void appendStyleFormat(Color foregroundColor)
  {
    // The default color is omitted; the parser starts with it, so a round trip keeps it.
    if (Style.DEFAULT.getForegroundColor() == foregroundColor)
      return;
    FormatStyle style = FOREGROUND_COLOR_MAPPINGS.get(foregroundColor);
    if (style == null)
      throw new IllegalArgumentException("Unsupported foreground color "+foregroundColor);
    append(style);
  }

  private void appendStyleFormat(FontFamily family)
  {
    // Unlike size and color, the family is written even when it is the default, so every line
    // carries at least one code after its length.
    FormatStyle style = FONT_FAMILY_MAPPINGS.get(family);
    if (style == null)
      throw new IllegalArgumentException("Unsupported FontFamily "+family);
    append(style);
  }
  
  private void appendStyleFormat(FontSize size)
  {
    // Same omission rule as for the color: the parser's starting size is the default.
    if (size == Style.DEFAULT.getFont().getSize())
      return;
    
    FormatStyle style = FONT_SIZE_MAPPINGS.get(size);
    if (style == null)
      throw new IllegalArgumentException("Unsupported FontSize "+size);
    append(style);
  }
  
  private void appendStyleFormat(EnumSet<FontStyle> styles)
  {
    // Each set member becomes its own code, in the set's iteration order; an empty set adds
    // nothing.
    for(FontStyle style : styles)
    {
      append(style);
    }
  }

  private void append(FontStyle style)
  {
    // Font styles have no lookup table, so this switch maps them; any FontStyle constant not
    // listed here throws.
    switch (style)
    {
      case BOLD:
        append(FormatStyle.FONT_STYLE_BOLD);
        break;

      case ITALIC:
        append(FormatStyle.FONT_STYLE_ITALIC);
        break;
        
      case UNDERLINE:
        append(FormatStyle.FONT_STYLE_UNDERLINE);
        break;
      
      default:
        throw new IllegalArgumentException("Unsupported FontStyle "+style);       
    }
  }
  
  private void append(FormatStyle style)
  {
    // The comma comes first, so a line reads for example "3,4,0,12": length 3, serif, bold, red,
    // with the default size omitted.
    builder.append(",");
    builder.append(style.getNumber());
  }
}
