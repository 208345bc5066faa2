/*
 * Holds one file's text in memory, queues changes against it and writes the result back in one
 * step. Reading decodes UTF-8, remembers the file's line delimiter and turns every line break into
 * "\n", so positions and patterns work on that normalized text. Callers queue position-based edits
 * (edit, insert) and regex replacements (searchAndReplace). changeAndSave applies all edits first,
 * shifting positions by the running length difference, then the replacements in the order they
 * were registered. It logs a count per message, restores the delimiter and writes the file.
 */
package ch.veltavan.ivy.designer.project.internal.convert.file;

import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.maven.shared.utils.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class FileContent
{
  private final IFile file;
  private final IIvyProjectConverterLog log;
  /**
   * Text after line-delimiter normalization, not the raw file text.
   */
  private final String originalContent;
  private final String originalLineDelimiter;
  private String content;

  private final List<SearchAndReplace> replaces = new ArrayList<>();
  private final List<Edit> edits = new ArrayList<>();
  /**
   * Net characters added by the changes applied so far. It shifts later positions that refer to
   * the text as read; this holds only if the changes of all queued edits come in ascending
   * position order.
   */
  private int insertedChars;
  private static final String NORMALIZED_LINE_DELIMITER = "\n";

  public FileContent(IFile file, IIvyProjectConverterLog log) throws Exception
  {
    this.file = file;
    this.log = log;
    try (InputStream is = file.getContents())
    {
      String originalContentWithOriginalLineDelimiters = IOUtils.toString(is, StandardCharsets.UTF_8);
      // Detected on the raw text, before normalization erases the difference.
      originalLineDelimiter = identifyLineDelimiter(originalContentWithOriginalLineDelimiters);
      // \R matches "\r\n", "\n", "\r" and other Unicode line breaks, and each becomes one "\n".
      this.originalContent = ANY_LINE_DELIMITER.matcher(originalContentWithOriginalLineDelimiters)
              .replaceAll(anyLineDelimiter -> NORMALIZED_LINE_DELIMITER);
    }
    this.content = originalContent;
  }

  private static String identifyLineDelimiter(String content)
  {
    // "\r\n" is checked first because it contains "\n"; a file with any CRLF counts as CRLF, and
    // text without line breaks falls back to "\n".
    if (content.indexOf("\r\n") >= 0)
    {
      return "\r\n";
    }
    if (content.indexOf(NORMALIZED_LINE_DELIMITER) >= 0)
    {
      return NORMALIZED_LINE_DELIMITER;
    }
    if (content.indexOf("\r") >= 0)
    {
      return "\r";
    }
    return NORMALIZED_LINE_DELIMITER;
  }

  public void changeAndSave() throws CoreException
  {
    // Edits run before replacements because edit positions refer to the text as read, and a regex
    // replacement would move them.
    edits();
    replaces();
    saveChanges();
  }

  private void edits()
  {
    var messages = new HashMap<String, Integer>();
    edits.forEach(change -> this.edit(change, messages));
    for (Map.Entry<String, Integer> entry : messages.entrySet())
    {
      log(entry.getKey(), entry.getValue());
    }
  }

  private void replaces()
  {
    replaces.forEach(this::searchAndReplace);
  }

  private void edit(Edit edit, HashMap<String, Integer> messages)
  {
    for (var change : edit.changes)
    {
      this.replace(change);
    }

    // Puts 0 the first time, then the next line adds one, so each Edit counts once per message;
    // three inserts with the same message log "3 changes".
    messages.computeIfAbsent(edit.message, message -> 0);
    messages.computeIfPresent(edit.message, (message, changes) -> changes + 1);
  }

  private void replace(Change change)
  {
    int startPos = change.startPos + insertedChars;
    var prefix = StringUtils.substring(content, 0, startPos);

    // Example: a change at 5..8 with text "abcdef" when insertedChars is 0 becomes 0 + 5 - 8 + 6 =
    // 3, so a later change at 10 is applied at 13.
    int endPos = change.endPos + insertedChars;
    var postfix = StringUtils.substring(content, endPos, content.length());

    content = prefix + change.text + postfix;
    insertedChars = insertedChars + startPos - endPos + change.text.length();
  }

  private void searchAndReplace(SearchAndReplace rule)
  {
    var matcher = rule.searchPattern.matcher(content);
    // Counting consumes the matcher, and replaceAll resets it before replacing, so the same
    // matcher can be used for both.
    int changes = (int) matcher.results().count();
    if (changes > 0)
    {
      // The replacement may use $n group references, as DataClassFile does.
      content = matcher.replaceAll(rule.replacement);
      log(rule.message, changes);
    }
  }

  private void saveChanges() throws CoreException 
  {
    // Every "\n", including any added by changes, becomes the file's original delimiter.
    String contentToSave = originalLineDelimiter.equals(NORMALIZED_LINE_DELIMITER)  
            ? content 
            : content.replace(NORMALIZED_LINE_DELIMITER, originalLineDelimiter);
    
    if (originalContent.equals(contentToSave))
    {
      return;
    }
    // Written as UTF-8, forcing the write even if the workspace is out of sync and keeping local
    // history, with no progress monitor.
    file.setContents(IOUtils.toInputStream(contentToSave, StandardCharsets.UTF_8), true, true, null);
  }

  private static final class SearchAndReplace
  {
    private final String message;
    private final Pattern searchPattern;
    private final String replacement;

    private SearchAndReplace(String message, Pattern searchPattern, String replacement)
    {
      this.message = message;
      this.searchPattern = searchPattern;
      this.replacement = replacement;
    }
  }

  private static final class Edit
  {
    private final String message;
    private final List<Change> changes;

    private Edit(String message, List<Change> changes)
    {
      this.message = message;
      this.changes = changes;
    }
  }

  public static final class Change
  {
    private final int startPos;
    private final int endPos;
    private final String text;

    /**
     * An empty range, so the text is inserted at pos without removing anything.
     */
    public Change(int pos, String text)
    {
      this(pos, pos, text);
    }

    public Change(int startPos, int endPos, String text)
    {
      this.startPos = startPos;
      this.endPos = endPos;
      this.text = text;
    }
  }

  public String originalContent()
  {
    return originalContent;
  }

  public void content(String content)
  {
    this.content = content;
  }

  public void log(String name, int changes)
  {
    // The placeholders use MessageFormat choice syntax: a count of 1 reads "1 change", larger
    // counts read "N changes".
    log.message(name + " in file " + file.getProjectRelativePath() + " ({0,number,integer} {0,choice,1#change|1<changes})", changes);
  }

  public void searchAndReplace(String message, String searchPattern, String replacement)
  {
    // Compiled at once, so an invalid pattern throws PatternSyntaxException here rather than
    // during changeAndSave.
    var pattern = Pattern.compile(searchPattern);
    replaces.add(new SearchAndReplace(message, pattern, replacement));
  }

  public void edit(String message, List<Change> changes)
  {
    edits.add(new Edit(message, changes));
  }

  public IFile file()
  {
    return file;
  }

  public IProject project()
  {
    return file.getProject();
  }

  public String fullPath()
  {
    return file.getFullPath().toString();
  }

  public int getPositionOf(int lineNumber, int columnNumber)
  {
    int start = 0;
    while (lineNumber > 1)
    {
      start = content.indexOf(NORMALIZED_LINE_DELIMITER, start);
      if (start < 0)
      {
        return -1;
      }
      start++;
      lineNumber--;
    }
    return start + columnNumber - 1;
  }

  public String get(int fromPos, int toPos)
  {
    // Reads the current working text, so the positions must be valid for it, or substring throws.
    return content.substring(fromPos, toPos);
  }

  public void insert(String message, int pos, String text)
  {
    edits.add(new Edit(message, List.of(new Change(pos, text))));
  }

  private static final Pattern ANY_LINE_DELIMITER = Pattern.compile("\\R");
  
}
