/*
 * Turns HTML into wrapped plain text by parsing it with jsoup and walking the DOM depth-first with
 * a visitor. On entering and leaving elements, the visitor emits line breaks, list bullets, table
 * separators and link targets. It keeps the output and the current line width as state, and wraps
 * at 80 columns. Each conversion therefore uses a fresh visitor.
 */
package ch.veltavan.ivy.guiComponents.completors;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public class HtmlToPrettyRawStringConverter
{
  public static String getPlainText(String html)
  {
    if (StringUtils.isBlank(html))
    {
      // Blank input yields null, not an empty string.
      return null;
    }
    Document htmlDoc = Jsoup.parse(html);
    return getPlainText(htmlDoc);
  }

  public static String getPlainText(Element element)
  {
    // A new visitor is created per call because its width and buffer carry state.
    FormattingVisitor formatter = new FormattingVisitor();
    NodeTraversor.traverse(formatter, element);
    return formatter.toString();
  }

  // the formatting rules, implemented in a depth-first DOM traverse
  private static class FormattingVisitor implements NodeVisitor
  {
    private static final Set<String> HTML_NEW_LINE = Set.of("pre", "div");
    private static final Set<String> HTML_DOUBLE_NEW_LINE = Set.of("h1", "h2", "h3", "h4", "h5");
    /**
     * A leading space is dropped when the output ends with one of these characters.
     */
    private static final Set<String> EMPTY_SPACES = Set.of(" ", "\n");
    private final static int maxWidth = 80;
    /**
     * Counts columns on the current line and is reset by text that starts with a newline.
     */
    private int width = 0;
    private final StringBuilder accum = new StringBuilder(); // holds the accumulated text

    @Override
    public void head(Node node, int depth)
    {
      if (node instanceof TextNode)
      {
        append(((TextNode) node).text());
      }
      else
      {
        String name = node.nodeName();
        switch (name)
        {
          // Paragraphs open with a blank line, list items with a bullet on a new line, and cells
          // with a " | " separator.
          case "p":
            append("\n\n");
            break;
          case "br":
          case "tr":
          case "dl":
          case "dt":
            append("\n");
            break;
          case "li":
            append("\n * ");
            break;
          case "td":
            append(" | ");
            break;
        }
      }
    }

    @Override
    public void tail(Node node, int depth)
    {
      // tail runs after an element's children, so these breaks and link targets follow the
      // element's text.
      String name = node.nodeName();
      if (HTML_NEW_LINE.contains(name))
      {
        append("\n");
      }
      else if (HTML_DOUBLE_NEW_LINE.contains(name))
      {
        append("\n\n");
      }
      else if ("a".equals(name))
      {
        String absUrl = node.absUrl("href");
        // Only links that resolve to a non-blank absolute URL are shown, in angle brackets after
        // the link text.
        if (StringUtils.isNotBlank(absUrl))
        {
          append(String.format(" <%s>", absUrl));
        }
      }
      else if ("tr".equals(name))
      {
        // Closing a row adds a separator. For example, "<tr><td>a</td></tr>" yields "\n| a | ",
        // because the cell's leading space is trimmed after the newline.
        append(" | ");
      }
    }

    private void append(String text)
    {
      if (text.startsWith("\n"))
      {
        // Width resets before the text's own length is added below.
        width = 0;
      }
      text = trimLeadingSpaces(text);
      // Wrapping applies only when the text would pass 80 columns, and a lone punctuation
      // character such as "," is never wrapped, so it stays attached to the previous word.
      if (isNotSinglePunctuationCharacter(text) && text.length() + width > maxWidth)
      {
        // Each word except the last regains one space. For example, at width 75, "hello world"
        // puts "hello " (6) on a new line because 81 > 80, then "world" fits, leaving width 11.
        String[] words = text.split("\\s+", -1);
        for (int i = 0; i < words.length; i++)
        {
          String word = words[i];
          boolean last = i == words.length - 1;
          if (!last)
          {
            word = word + " ";
          }
          if (word.length() + width > maxWidth)
          {
            accum.append("\n").append(word);
            width = word.length();
          }
          else
          {
            accum.append(word);
            width += word.length();
          }
        }
        return;
      }
      accum.append(text);
      width += text.length();
    }

    private boolean isNotSinglePunctuationCharacter(String text)
    {
      if (text.length() == 1 && Character.getType(text.charAt(0)) == Character.OTHER_PUNCTUATION)
      {
        return false;
      }
      return true;
    }

    private String trimLeadingSpaces(String text)
    {
      while (Strings.CS.startsWith(text, " "))
      {
        // Leading spaces are dropped only at the start or after a space or newline, so words are
        // never separated twice.
        if (accum.length() == 0 || EMPTY_SPACES.contains(accum.substring(accum.length() - 1)))
        {
          text = Strings.CS.removeStart(text, " ");
          continue;
        }
        break;
      }
      return text;
    }

    @Override
    public String toString()
    {
      return accum.toString();
    }
  }
}
