package ch.veltavan.awtExt;

import ch.veltavan.ivy.components.streamer.in.FormatConversion_9_4_0_Parser;
import ch.veltavan.ivy.process.model.value.style.text.Font;
import ch.veltavan.ivy.process.model.value.style.text.FontSize;
import ch.veltavan.ivy.process.model.value.style.text.FontStyle;
import ch.veltavan.ivy.process.model.value.style.text.Style;
import ch.veltavan.ivy.process.model.value.style.text.StyleRegion;

import java.awt.Color;
import java.util.List;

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
 * and style numbers (see {@link FormatConversion_9_4_0_Parser}).
 */
public final class StyledTextUtil
{
  /** Style numbers of the font sizes in the format lines. */
  private static final int FORMAT_FONT_SIZE_SMALL = 6;
  private static final int FORMAT_FONT_SIZE_NORMAL = 7;
  private static final int FORMAT_FONT_SIZE_LARGE = 8;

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
      appendFormatted(doc, text, FormatConversion_9_4_0_Parser.toStyleRegions(format), zoom);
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

  private static void appendFormatted(StyledDocument doc, String text, List<StyleRegion> regions, double zoom)
  {
    int pos = 0;
    for (StyleRegion region : regions)
    {
      if (pos >= text.length())
      {
        break;
      }
      int end = Math.min(text.length(), region.getStartPosition() + region.getLength());
      append(doc, text.substring(pos, end), attributes(region.getStyle(), zoom));
      pos = end;
    }
    // text beyond the regions keeps the default style
    append(doc, text.substring(pos), attributes(Style.DEFAULT, zoom));
  }

  private static SimpleAttributeSet attributes(Style style, double zoom)
  {
    SimpleAttributeSet attributes = new SimpleAttributeSet();
    Font font = style.getFont();
    StyleConstants.setFontFamily(attributes, font.getFamily().getName());
    StyleConstants.setFontSize(attributes, (int) Math.round(font.getSize().inPoints() * zoom));
    StyleConstants.setBold(attributes, font.getStyles().contains(FontStyle.BOLD));
    StyleConstants.setItalic(attributes, font.getStyles().contains(FontStyle.ITALIC));
    StyleConstants.setUnderline(attributes, font.getStyles().contains(FontStyle.UNDERLINE));
    var color = style.getForegroundColor();
    StyleConstants.setForeground(attributes, new Color(color.getRed(), color.getGreen(), color.getBlue()));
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
