/*
 * Converts a styled element name inside ".xml" subfields into markdown. It reads the name and its
 * style regions, wraps each region in marks derived from its font, and writes the result back as
 * the name. The rewritten XML then continues to the 9.4.1 colors conversion.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.model.value.style.text.Font;
import ch.veltavan.ivy.process.model.value.style.text.FontFamily;
import ch.veltavan.ivy.process.model.value.style.text.FontStyle;
import ch.veltavan.ivy.process.model.value.style.text.StyleRegion;

import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 9.4.0: NameStyle Update
 * Converts the styled element name of the xml into markdown.
 */
public class FormatConversion_9_4_0_NameStyle extends FormatConversion_9_4_1_Colors {

  FormatConversion_9_4_0_NameStyle(AbstractFileInParser parser) {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText) {
    // Only the text is replaced, not the result, so later conversions in the chain receive the
    // updated XML.
    if (subFieldId.endsWith(".xml") && StringUtils.contains(oldText, "<nameStyle>")) {
      String newXml = updateXml(oldText);
      oldText = newXml;
    }
    return super.textCommandReplacement(field, subFieldId, oldText);
  }

  public static String updateXml(String oldText) {
    var info = new ElementInfoAccess(null, oldText);
    var name = info.getXmlName();
    var styles = info.getNameStyle();
    var regions = FormatConversion_9_4_0_Parser.toStyleRegions(styles);
    var md = toMarkdown(name, regions);

    // The markdown is written as the name with null for both other arguments, and the document is
    // serialized again.
    info.setNameAndStyle(md, null, null);
    return info.asXmlDocument();
  }

  /**
   * Regions are consumed in list order with inclusive end positions, so they must be ascending and
   * must not overlap. For "Hello World" with bold 6..10, the result is "Hello " + "**World**".
   */
  private static String toMarkdown(String name, List<StyleRegion> regions) {
    if (regions.isEmpty()) {
      return name;
    }

    int read = 0;
    StringBuilder md = new StringBuilder();
    for (StyleRegion region : regions) {
      md.append(StringUtils.substring(name, read, region.getStartPosition()));
      read = region.getEndPosition() + 1;
      var sub = StringUtils.substring(name, region.getStartPosition(), read);
      Font font = region.getStyle().getFont();
      var mark = toMdOp(font);
      md.append(mark).append(sub).append(mark);
    }
    // Appends any text after the last region. If the last region ends at the final character,
    // nothing is left to append.
    if (read < name.length()) {
      md.append(StringUtils.substring(name, read));
    }
    return md.toString();
  }

  /**
   * Marks are concatenated in this order: bold, italic, underline, monospace. The same string
   * wraps both sides, so bold italic gives "***x***". A plain font gives an empty mark, and the
   * text is left unwrapped.
   */
  private static String toMdOp(Font font) {
    EnumSet<FontStyle> fs = font.getStyles();

    String mark = "";
    if (fs.contains(FontStyle.BOLD)) {
      mark = mark+"**";
    }

    if (fs.contains(FontStyle.ITALIC)) {
      mark = mark+"*";
   }

    if (fs.contains(FontStyle.UNDERLINE)) {
      mark = mark+"++";
    }
    // no strike

    if ((font.getFamily() == FontFamily.MONOSPACED)) {
      mark = mark+"`";
    }

    return mark;
  }
}
