package ch.veltavan.text;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Helps to write content into RTF documents.
 */
public final class RtfDocumentUtil {
  private RtfDocumentUtil() {
  }

  /**
   * Converts HTML markup to RTF markup that can be placed into the body of an RTF document. Bold,
   * italic and underlined text keep their style, line breaks become RTF line breaks and blocks
   * (paragraphs, headings, list items, table rows) end with an RTF paragraph. Other tags are
   * dropped and only their text is kept.
   *
   * @param html the HTML text (a fragment or a whole document)
   * @param rtf the buffer the RTF markup is appended to
   */
  public static void convertHtmlToRtf(String html, StringBuffer rtf) {
    if (html == null) {
      return;
    }
    try {
      new ParserDelegator().parse(new StringReader(html), new RtfWriter(rtf), true);
    }
    catch (IOException ex) {
      // reading from a StringReader fails never
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Escapes a text for RTF: the characters \ { } get a backslash, characters outside of ASCII
   * become unicode control words.
   */
  static void appendEscaped(String text, StringBuffer rtf) {
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch == '\\' || ch == '{' || ch == '}') {
        rtf.append('\\').append(ch);
      }
      else if (ch == '\t') {
        rtf.append("\\tab ");
      }
      else if (ch > 127) {
        // RTF takes a signed 16 bit value; '?' is the replacement for readers without unicode
        rtf.append("\\u").append((int) (short) ch).append('?');
      }
      else {
        rtf.append(ch);
      }
    }
  }

  private static final class RtfWriter extends HTMLEditorKit.ParserCallback {
    private final StringBuffer rtf;

    private RtfWriter(StringBuffer rtf) {
      this.rtf = rtf;
    }

    @Override
    public void handleText(char[] data, int pos) {
      appendEscaped(new String(data), rtf);
    }

    @Override
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
      String style = getStyleControlWord(tag);
      if (style != null) {
        rtf.append('{').append(style).append(' ');
      }
    }

    @Override
    public void handleEndTag(HTML.Tag tag, int pos) {
      if (getStyleControlWord(tag) != null) {
        rtf.append('}');
      }
      else if (tag == HTML.Tag.P || tag == HTML.Tag.DIV || tag == HTML.Tag.LI || tag == HTML.Tag.TR
              || tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 || tag == HTML.Tag.H4
              || tag == HTML.Tag.H5 || tag == HTML.Tag.H6) {
        rtf.append("\\par ");
      }
      else if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
        rtf.append("\\tab ");
      }
    }

    @Override
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
      if (tag == HTML.Tag.BR) {
        rtf.append("\\line ");
      }
    }

    private static String getStyleControlWord(HTML.Tag tag) {
      if (tag == HTML.Tag.B || tag == HTML.Tag.STRONG) {
        return "\\b";
      }
      if (tag == HTML.Tag.I || tag == HTML.Tag.EM) {
        return "\\i";
      }
      if (tag == HTML.Tag.U) {
        return "\\ul";
      }
      return null;
    }
  }
}
