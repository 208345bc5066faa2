package ch.veltavan.awtExt;

import ch.veltavan.ivy.process.model.value.style.text.Font;
import ch.veltavan.ivy.process.model.value.style.text.FontFamily;
import ch.veltavan.ivy.process.model.value.style.text.FontSize;
import ch.veltavan.ivy.process.model.value.style.text.FontStyle;
import ch.veltavan.ivy.process.model.value.style.text.Style;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns the names of process elements into styled text. A name carries its style as markdown:
 * <code>**bold**</code>, <code>*italic*</code>, <code>++underlined++</code> and
 * <code>`monospaced`</code>; the markers combine in this order, e.g. <code>***x***</code> is bold
 * and italic. Names of older versions have a separate format: one line per region with its length
 * and style numbers: 0 bold, 1 italic, 2 underlined, 3 to 5 the font family (monospaced, serif,
 * sans serif), 6 to 8 the font size (small, normal, large), 9 to 26 the color.
 */
public final class StyledTextUtil
{
  /** Style numbers of the font sizes in the format lines. */
  private static final int FORMAT_FONT_SIZE_SMALL = 6;
  private static final int FORMAT_FONT_SIZE_NORMAL = 7;
  private static final int FORMAT_FONT_SIZE_LARGE = 8;

  /** The colors of the style numbers 9 to 26 of the format lines, in this order. */
  private static final ch.veltavan.ivy.process.model.value.style.text.Color[] FORMAT_COLORS = {
      ch.veltavan.ivy.process.model.value.style.text.Color.BLACK,
      ch.veltavan.ivy.process.model.value.style.text.Color.GRAY,
      ch.veltavan.ivy.process.model.value.style.text.Color.LIGHT_BLUE,
      ch.veltavan.ivy.process.model.value.style.text.Color.RED,
      ch.veltavan.ivy.process.model.value.style.text.Color.DARK_GREEN,
      ch.veltavan.ivy.process.model.value.style.text.Color.BLUE,
      ch.veltavan.ivy.process.model.value.style.text.Color.MAGENTA,
      ch.veltavan.ivy.process.model.value.style.text.Color.YELLOW,
      ch.veltavan.ivy.process.model.value.style.text.Color.ORANGE,
      ch.veltavan.ivy.process.model.value.style.text.Color.LIGHT_MAGENTA,
      ch.veltavan.ivy.process.model.value.style.text.Color.LIGHT_RED,
      ch.veltavan.ivy.process.model.value.style.text.Color.DARK_MAGENTA,
      ch.veltavan.ivy.process.model.value.style.text.Color.DARK_RED,
      ch.veltavan.ivy.process.model.value.style.text.Color.DARK_BLUE,
      ch.veltavan.ivy.process.model.value.style.text.Color.DARK_CYAN,
      ch.veltavan.ivy.process.model.value.style.text.Color.CYAN,
      ch.veltavan.ivy.process.model.value.style.text.Color.DARK_YELLOW,
      ch.veltavan.ivy.process.model.value.style.text.Color.GREEN};
  private static final int FORMAT_FIRST_COLOR = 9;

  /** The markdown markers, in the order they are combined. */
  private static final String[] MARKS = {"**", "*", "++", "`"};

  private StyledTextUtil()
  {
  }

  /**
   * @return the format line that shows the whole name in the normal font size
   */
  public static String createDefaultFormatLine(String name)
  {
    return createDefaultFormatLine(FontSize.NORMAL.inPoints(), name);
  }

  /**
   * @param fontsize the font size in points; it is shown as the nearest of the small, normal and
   *          large size
   * @return the format line that shows the whole name in the font size
   */
  public static String createDefaultFormatLine(int fontsize, String name)
  {
    int sizeStyle = FORMAT_FONT_SIZE_NORMAL;
    if (fontsize <= FontSize.SMALL.inPoints())
    {
      sizeStyle = FORMAT_FONT_SIZE_SMALL;
    }
    else if (fontsize >= FontSize.LARGE.inPoints())
    {
      sizeStyle = FORMAT_FONT_SIZE_LARGE;
    }
    return StringUtils.length(name) + "," + sizeStyle + "\n";
  }

  /**
   * @return the styled document of the markdown text, in normal size
   */
  public static StyledDocument convertText2Doc(String text)
  {
    return convertText2Doc(text, null, 1.0);
  }

  /**
   * @param text the name, with markdown markers if the format is blank
   * @param format the format lines of a name of an older version, blank for markdown
   * @param zoom the factor the font sizes are multiplied with
   * @return the styled document of the text
   */
  public static StyledDocument convertText2Doc(String text, String format, double zoom)
  {
    DefaultStyledDocument doc = new DefaultStyledDocument();
    if (text == null)
    {
      return doc;
    }
    if (StringUtils.isBlank(format))
    {
      appendMarkdown(doc, text, zoom);
    }
    else
    {
      appendFormatted(doc, text, format, zoom);
    }
    return doc;
  }

  /**
   * @return the view of the styled text, e.g. to measure its preferred size
   */
  public static View createView(String text, String format, double zoom)
  {
    JTextPane pane = new JTextPane(convertText2Doc(text, format, zoom));
    return pane.getUI().getRootView(pane);
  }

  private static void appendMarkdown(StyledDocument doc, String text, double zoom)
  {
    int pos = 0;
    StringBuilder plain = new StringBuilder();
    while (pos < text.length())
    {
      String mark = openingMark(text, pos);
      int end = mark.isEmpty() ? -1 : text.indexOf(mark, pos + mark.length());
      if (end > pos + mark.length())
      {
        append(doc, plain.toString(), attributes(Style.DEFAULT, zoom));
        plain.setLength(0);
        append(doc, text.substring(pos + mark.length(), end), markAttributes(mark, zoom));
        pos = end + mark.length();
      }
      else
      {
        plain.append(text.charAt(pos));
        pos++;
      }
    }
    append(doc, plain.toString(), attributes(Style.DEFAULT, zoom));
  }

  /**
   * @return the markers that start at the position, combined in their order, or an empty string
   */
  private static String openingMark(String text, int pos)
  {
    StringBuilder mark = new StringBuilder();
    int at = pos;
    for (String single : MARKS)
    {
      if (text.startsWith(single, at))
      {
        mark.append(single);
        at += single.length();
      }
    }
    return mark.toString();
  }

  private static SimpleAttributeSet markAttributes(String mark, double zoom)
  {
    SimpleAttributeSet attributes = attributes(Style.DEFAULT, zoom);
    String rest = mark;
    if (rest.startsWith("**"))
    {
      StyleConstants.setBold(attributes, true);
      rest = rest.substring(2);
    }
    if (rest.startsWith("*"))
    {
      StyleConstants.setItalic(attributes, true);
      rest = rest.substring(1);
    }
    if (rest.startsWith("++"))
    {
      StyleConstants.setUnderline(attributes, true);
      rest = rest.substring(2);
    }
    if (rest.startsWith("`"))
    {
      StyleConstants.setFontFamily(attributes, "Monospaced");
    }
    return attributes;
  }

  /**
   * Each non-blank line of the format is one region, following the previous one: its length and
   * its style numbers, separated by commas, e.g. "5,0" for five bold characters.
   */
  private static void appendFormatted(StyledDocument doc, String text, String format, double zoom)
  {
    int pos = 0;
    for (String line : format.split("\n"))
    {
      if (StringUtils.isBlank(line) || pos >= text.length())
      {
        continue;
      }
      String[] numbers = StringUtils.split(line.trim(), ',');
      int end = Math.min(text.length(), pos + Integer.parseInt(numbers[0].trim()));
      append(doc, text.substring(pos, end), formatAttributes(numbers, zoom));
      pos = end;
    }
    // text beyond the regions keeps the default style
    append(doc, text.substring(pos), attributes(Style.DEFAULT, zoom));
  }

  private static SimpleAttributeSet formatAttributes(String[] numbers, double zoom)
  {
    SimpleAttributeSet attributes = attributes(Style.DEFAULT, zoom);
    for (int index = 1; index < numbers.length; index++)
    {
      int number = Integer.parseInt(numbers[index].trim());
      switch (number)
      {
        case 0 -> StyleConstants.setBold(attributes, true);
        case 1 -> StyleConstants.setItalic(attributes, true);
        case 2 -> StyleConstants.setUnderline(attributes, true);
        case 3 -> StyleConstants.setFontFamily(attributes, FontFamily.MONOSPACED.getName());
        case 4 -> StyleConstants.setFontFamily(attributes, FontFamily.SERIF.getName());
        case 5 -> StyleConstants.setFontFamily(attributes, FontFamily.SANS_SERIF.getName());
        case FORMAT_FONT_SIZE_SMALL -> setFontSize(attributes, FontSize.SMALL, zoom);
        case FORMAT_FONT_SIZE_NORMAL -> setFontSize(attributes, FontSize.NORMAL, zoom);
        case FORMAT_FONT_SIZE_LARGE -> setFontSize(attributes, FontSize.LARGE, zoom);
        default -> {
          int colorIndex = number - FORMAT_FIRST_COLOR;
          if (colorIndex < 0 || colorIndex >= FORMAT_COLORS.length)
          {
            throw new IllegalArgumentException("Format style with number " + number + " unknown");
          }
          StyleConstants.setForeground(attributes, toAwt(FORMAT_COLORS[colorIndex]));
        }
      }
    }
    return attributes;
  }

  private static void setFontSize(SimpleAttributeSet attributes, FontSize size, double zoom)
  {
    StyleConstants.setFontSize(attributes, (int) Math.round(size.inPoints() * zoom));
  }

  private static Color toAwt(ch.veltavan.ivy.process.model.value.style.text.Color color)
  {
    return new Color(color.getRed(), color.getGreen(), color.getBlue());
  }

  private static SimpleAttributeSet attributes(Style style, double zoom)
  {
    SimpleAttributeSet attributes = new SimpleAttributeSet();
    Font font = style.getFont();
    StyleConstants.setFontFamily(attributes, font.getFamily().getName());
    setFontSize(attributes, font.getSize(), zoom);
    StyleConstants.setBold(attributes, font.getStyles().contains(FontStyle.BOLD));
    StyleConstants.setItalic(attributes, font.getStyles().contains(FontStyle.ITALIC));
    StyleConstants.setUnderline(attributes, font.getStyles().contains(FontStyle.UNDERLINE));
    StyleConstants.setForeground(attributes, toAwt(style.getForegroundColor()));
    return attributes;
  }

  private static void append(StyledDocument doc, String text, SimpleAttributeSet attributes)
  {
    if (text.isEmpty())
    {
      return;
    }
    try
    {
      doc.insertString(doc.getLength(), text, attributes);
    }
    catch (BadLocationException ex)
    {
      throw new IllegalStateException("Could not append text to the end of the document", ex);
    }
  }
}
