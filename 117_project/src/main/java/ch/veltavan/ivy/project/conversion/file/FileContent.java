package ch.veltavan.ivy.project.conversion.file;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.util.io.resource.FileResource;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Queues position edits and regex replacements and applies them in changeAndSave. Content is held
 * with "\n" line endings, and the original delimiter is restored on save.
 */
public class FileContent
{

  /**
   * Offsets into the normalized content. The start is inclusive and the end exclusive, as with
   * substring.
   */
  public static record Range(int startPosition, int endPosition)
  {
    Range(int startPosition)
    {
      this(startPosition, startPosition);
    }
  }

  private final FileResource file;
  private final ProjectConversionLog log;
  private final String originalContent;
  private final String originalLineDelimiter;
  private String content;
  private final List<SearchAndReplace> replaces = new ArrayList<>();
  private final List<Edit> edits = new ArrayList<>();
  private int insertedChars;


  private static final String NORMALIZED_LINE_DELIMITER = "\n";
  private static final Pattern ANY_LINE_DELIMITER = Pattern.compile("\\R");

  public FileContent(FileResource file, ProjectConversionLog log)
  {
    this.file = file;
    this.log = log;
    var originalContentWithOriginalLineDelimiters = file.read().string();
    this.originalLineDelimiter = identifyLineDelimiter(originalContentWithOriginalLineDelimiters);
    // Every \R, including "\r\n" as one unit, becomes "\n". Positions and line counting then see
    // one-character delimiters.
    this.originalContent = ANY_LINE_DELIMITER
            .matcher(originalContentWithOriginalLineDelimiters)
            .replaceAll(anyLineDelimiter -> NORMALIZED_LINE_DELIMITER);

    this.content = originalContent;
  }

  private static String identifyLineDelimiter(String content)
  {
    // "\r\n" is checked first because such files also contain "\n". A mixed file is saved with the
    // first kind found throughout.
    if (content.indexOf("\r\n") >= 0) {
      return "\r\n";
    }
    if (content.indexOf(NORMALIZED_LINE_DELIMITER) >= 0) {
      return NORMALIZED_LINE_DELIMITER;
    }
    if (content.indexOf("\r") >= 0) {
      return "\r";
    }
    return NORMALIZED_LINE_DELIMITER; // default
  }

  public void changeAndSave()
  {
    // Edits run before replacements because their ranges are offsets into the content as it was
    // before any replacement shifted it.
    edits();
    replaces();
    saveChanges();
  }

  private void edits()
  {
    HashMap<String, Integer> messages = new HashMap<>();
    edits.forEach(edit -> edit(edit, messages));
    for (var entry : messages.entrySet())
    {
      // One line per distinct message, counting edits rather than changes. HashMap iteration order
      // is unspecified.
      log(entry.getKey(), entry.getValue());
    }
  }

  private void replaces()
  {
    replaces.forEach(this::searchAndReplace);
  }

  private void edit(Edit edit, HashMap<String, Integer> messages)
  {
    for (Change replace : edit.changes)
    {
      replace(replace);
    }
    // Together with the next line this yields 1 for the first edit of a message and adds 1 for
    // each further one.
    messages.computeIfAbsent(edit.message, message -> 0);
    messages.computeIfPresent(edit.message, (message, changes) -> changes + 1);
  }

  private void replace(Change replace)
  {
    // insertedChars is the net length change of all earlier changes, so changes must come in
    // ascending, non-overlapping order. For example, replacing range (2,5) with "ab" adds -1, and
    // a later insert at 10 lands at 9.
    int startPos = replace.range.startPosition + insertedChars;
    String prefix = content.substring(0, startPos);
    int endPos = replace.range.endPosition + insertedChars;
    String postfix = content.substring(endPos);
    content = prefix + replace.text + postfix;
    insertedChars +=  (startPos - endPos) + replace.text.length();
  }

  private void searchAndReplace(SearchAndReplace replace)
  {
    var matcher = replace.searchPattern.matcher(content);
    // Counting consumes the matcher, but replaceAll resets it first. The replacement may use $
    // group references.
    int changes = (int) matcher.results().count();
    if (changes> 0)
    {
      content = matcher.replaceAll(replace.replacement);
      log(replace.message, changes);
    }
  }

  private void saveChanges()
  {
    var contentToSave = NORMALIZED_LINE_DELIMITER.equals(originalLineDelimiter) ? content
            : content.replace(NORMALIZED_LINE_DELIMITER, originalLineDelimiter);
    if (originalContent.equals(contentToSave))
    {
      return;
    }

    // Content is encoded as UTF-8, independent of the platform default charset.
    file.write().bytes(contentToSave.getBytes(StandardCharsets.UTF_8));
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
    // Gives "(1 change)" for 1 and "(3 changes)" for 3.
    String changesStr = MessageFormat.format("({0,number,integer} {0,choice,1#change|1<changes})", changes);
    log.info(name + " in file " + file.path() + " " + changesStr);
  }

  public void searchAndReplace(String message, String searchPattern, String replacement)
  {
    Pattern pattern = Pattern.compile(searchPattern);
    searchAndReplace(message, pattern, replacement);
  }

  public void searchAndReplace(String message, Pattern searchPattern, String replacement)
  {
    replaces.add(new SearchAndReplace(message, searchPattern, replacement));
  }

  public void edit(String message, List<Change> changes)
  {
    edits.add(new Edit(message, changes));
  }

  public FileResource file()
  {
    return file;
  }

  public String fullPath()
  {
    return file.path().toString();
  }

  /**
   * Line and column are 1-based and map to an offset in the current content. For example, in
   * "ab\ncd", line 2 column 1 gives 3. The result is -1 past the last line, and the column is not
   * checked.
   */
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

  public String get(Range range)
  {
    return content.substring(range.startPosition, range.endPosition);
  }

  public void insert(String message, int pos, String text)
  {
    // An insertion is a change whose range is empty at pos.
    edits.add(new Edit(message, List.of(new Change(pos, text))));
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
    private final Range range;
    private final String text;

    /**
     * creates a change (that by default means an insertion) of the specified {@code text} at the given {@code pos}ition.
     * @param pos = startposition and endposition
     * @param text = text to be inserted
     */
    public Change(int pos, String text)
    {
      this(new Range(pos), text);
    }
    /**
     *
     * @param range
     * @param text = text to replace the text specified by {@code range}
     */
    public Change(Range range, String text)
    {
      this.range = range;
      this.text = text;
    }
  }
}
