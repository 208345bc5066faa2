/*
 * Finds the text a CMS quick assist works on. An explicit selection is used as is; otherwise the
 * text around the caret is taken up to the nearest quote, apostrophe or tag bracket and trimmed of
 * surrounding whitespace.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;

public class CmsSelectionHelper
{
  private final static String[] START_DELIMITER_CHARS = new String[]
  {
    "\"", "'", ">"
  };

  private final static String[] END_DELIMITER_CHARS = new String[]
  {
    "\"", "'", "<"
  };

  private final static char[] NOT_ALLOWED_CHARS = new char[]
  {
    '<', '>', '#'
  };

  public static TextSelection getTextSelection(IDocument document, int offset, int length)
  {
    if (length > 0)
    {
      return new TextSelection(document, offset, length);
    }

    String text = document.get();
    String textTillOffset = StringUtils.substring(text, 0, offset);
    // In value="Hello world" with the caret inside 'Hello', the start lands just after the first
    // quote and the end at the second, giving 'Hello world'.
    int startPos = StringUtils.lastIndexOfAny(textTillOffset, START_DELIMITER_CHARS) + 1;

    String textFromOffset = StringUtils.substring(text, offset);
    int endPos = StringUtils.indexOfAny(textFromOffset, END_DELIMITER_CHARS) + offset;

    // Missing opening or closing delimiter, or nothing between them: a single-line document is
    // taken whole, while a multi-line one gives no selection.
    if (startPos < 1 || endPos < offset || endPos <= startPos)
    {
      boolean containsMultipleLines = Strings.CS.contains(text, "\n");
      if (containsMultipleLines)
      {
        return null;
      }
      else
      {
        startPos = 0;
        endPos = text.length();
      }
    }

    String textSelection = StringUtils.substring(text, startPos, endPos);
    // Blank text, or text containing <, > or #, yields null.
    boolean selectionNotValid = StringUtils.isBlank(textSelection) || StringUtils.containsAny(textSelection, NOT_ALLOWED_CHARS);
    if (selectionNotValid)
    {
      return null;
    }
    else
    {
      // Moves both ends inward past whitespace. Blank text was already rejected, so at least one
      // non-whitespace character remains between them.
      startPos += whitespaceCountBeforeText(textSelection);
      endPos -= whitespaceCountAfterText(textSelection);

      return new TextSelection(document, startPos, endPos - startPos);
    }
  }

  private static int whitespaceCountBeforeText(String string)
  {
    int length = string.length();
    for (int i = 0; i < length; i++)
    {
      if (!Character.isWhitespace(string.charAt(i)))
      {
        return i;
      }
    }
    return 0;
  }

  private static int whitespaceCountAfterText(String string)
  {
    int length = string.length() - 1;
    int count = 0;
    for (int i = length; i >= 0; i--)
    {
      if (!Character.isWhitespace(string.charAt(i)))
      {
        return count;
      }
      count++;
    }
    return count;
  }
}
