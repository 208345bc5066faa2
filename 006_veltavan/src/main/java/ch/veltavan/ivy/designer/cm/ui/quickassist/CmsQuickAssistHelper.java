/*
 * Static helpers for turning editor text into a CMS string entry, with no state shared between
 * calls. getTextSelection widens an empty selection to the text between quote or tag delimiters.
 * getCoName builds a short capitalized name from that text, and findNonExistingCoName adds a
 * numeric suffix until the name is free. createCmsStringCo writes a new entry and renameCmsCo
 * moves an existing one.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.impl.ContentObjectMover;

import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;

@SuppressWarnings({"restriction", "nls"})
public class CmsQuickAssistHelper
{

  // Upper bound on the length of names built by getCoName.
  private static final int MAX_CO_NAME_LENGTH = 15;
  // Start delimiters are searched backwards from the offset and end delimiters forwards, so '>'
  // and '<' enclose the text between two XML tags.
  private static final String[] START_DELIMITER_CHARS = {"\"", "'", ">"};
  private static final String[] END_DELIMITER_CHARS = {"\"", "'", "<"};
  private static final char[] NOT_ALLOWED_CHARS = {'<', '>', '#'};

  /**
   * 'Expand' the text selection around the offset in such a way that the resulting selection is a meaningful
   * text as possible to create a CMS value. The resulting text should not contain any whitespaces at the
   * beginning and the end and shall be delimited by one of the {@link #START_DELIMITER_CHARS} and
   * {@link #END_DELIMITER_CHARS}. If {@link #NOT_ALLOWED_CHARS} are contained, no expanded text selection is
   * returned.
   */
  public static ITextSelection getTextSelection(IDocument document, int offset, int length)
  {
    // A non-empty selection is returned unchanged, without delimiter or character checks.
    if (length > 0)
    {
      return new TextSelection(document, offset, length);
    }
    else
    {
      String text = document.get();

      String textTillOffset = StringUtils.substring(text, 0, offset);
      // With no delimiter before the offset, lastIndexOfAny yields -1 and startPos becomes 0,
      // which the check below treats as not found.
      int startPos = StringUtils.lastIndexOfAny(textTillOffset, START_DELIMITER_CHARS) + 1;

      String textFromOffset = StringUtils.substring(text, offset);
      // With no end delimiter, indexOfAny yields -1 and endPos becomes offset - 1, below offset.
      int endPos = StringUtils.indexOfAny(textFromOffset, END_DELIMITER_CHARS) + offset;

      // Fallback when a delimiter is missing or the range is empty: a single-line document is used
      // whole, and a multi-line one gives no selection.
      if (startPos < 1 || endPos < offset || endPos <= startPos)
      {
        if (StringUtils.contains(text, (char)10))
        {
          return null;
        }
        startPos = 0;
        endPos = text.length();
      }

      String textSelection = StringUtils.substring(text, startPos, endPos);
      if (StringUtils.isBlank(textSelection) || StringUtils.containsAny(textSelection, NOT_ALLOWED_CHARS))
      {
        return null;
      }

      // Example: in x = "  Hi "; with the cursor inside the quotes, the range from 5 to 10
      // (exclusive) holds "  Hi ". Trimming 2 leading and 1 trailing space gives offset 7 and
      // length 2.
      startPos += whitespaceCountBeforeText(textSelection);
      endPos -= whitespaceCountAfterText(textSelection);

      return new TextSelection(document, startPos, endPos - startPos);
    }
  }

  // Returns the index of the first non-whitespace character, or 0 if there is none; callers pass
  // only non-blank text.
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

  // Words split on whitespace are cleaned and appended only while the total stays within 15
  // characters, so a long word is skipped but later short ones still fit. Example: "hello big
  // world" gives "HelloBigWorld", and "internationalization is" gives "Is". Returns null for null
  // input or when nothing is left.
  public static String getCoName(String text)
  {
    String[] words = StringUtils.split(text);
    if (words == null)
    {
      return null;
    }

    StringBuilder builder = new StringBuilder(MAX_CO_NAME_LENGTH);
    for (String word : words)
    {
      word = removeSpecialCharactersAndCapitalize(word);
      if (builder.length() + word.length() <= MAX_CO_NAME_LENGTH)
      {
        builder.append(word);
      }
    }
    // If no cleaned word fit, the first one is truncated to the maximum length instead.
    if (builder.length() == 0 && words.length > 0)
    {
      String word = removeSpecialCharactersAndCapitalize(words[0]);
      builder.append(StringUtils.substring(word, 0, MAX_CO_NAME_LENGTH));
    }

    return builder.length() == 0 ? null : builder.toString();
  }

  private static String removeSpecialCharactersAndCapitalize(String word)
  {
    word = word.replaceAll("<[/]?[\\w\\s:]*>", ""); // removing xml tags
    // Keeps only \w characters and hyphens; Java's \w is ASCII-only by default, so accented
    // letters are dropped.
    word = word.replaceAll("[^\\w_\\-]", ""); // removing special characters
    return StringUtils.capitalize(word);
  }

  // Tries coName, then coName1, coName2 and so on until no object exists at coUri plus the name.
  // coUri is concatenated without a separator.
  public static String findNonExistingCoName(ContentManagementSystem cms, String coUri, String coName)
  {
    String newName = coName;
    String uri = coUri + coName;
    int counter = 0;
    while (ContentManagement.of(cms).findObject(uri).isPresent())
    {
      counter++;
      newName = coName + counter;
      uri = coUri + newName;
    }

    return newName;
  }

  static ContentObject createCmsStringCo(ContentManagementSystem cms, String parentUri, String name,
    String content)
  {
    // A slash is added only if missing, so "/Labels" and "/Labels/" both give "/Labels/Name".
    String coLocation = StringUtils.appendIfMissing(parentUri, "/");
    ContentObject newCo = cms.root().child().string(coLocation + name);

    // The same content is written for every CMS locale; a CMS without locales gets one value under
    // the JVM default locale.
    Set<Locale> languages = cms.locales();
    if (!languages.isEmpty())
    {
      for (Locale locale : languages)
      {
        newCo.value().get(locale).write().string(content);
      }
    }
    else
    {
      newCo.value().get(Locale.getDefault()).write().string(content);
    }

    return newCo;
  }

  // Looks up coLocation plus coName, joined without a separator, and moves that object to newName.
  // Returns false when nothing is found there.
  public static boolean renameCmsCo(ContentManagementSystem cms, String coLocation, String coName, String newName)
  {
    ContentObject contentObject = (ContentObject)cms.get(coLocation + coName).orElse(null);
    if (contentObject != null)
    {
      new ContentObjectMover(contentObject).move(newName);
      return true;
    }
    return false;
  }

}
