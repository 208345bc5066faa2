/*
 * Extracts kind, path and output attributes from each classpathentry tag with regular expressions
 * rather than an XML parser. The whole stream is read as UTF-8 and is not closed here. Only
 * entries that have both a kind and a path are returned, in document order.
 */
package ch.veltavan.ivy.java.restricted.classpath;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a ".classpath" file as an input stream and extracts class path entries.
 *
 */
final class ClassPathReader
{
  /**
   * The lazy match stops at the first ">", so group 1 holds the tag's attribute text without the
   * closing "/".
   */
  private static final Pattern tagPattern = Pattern.compile("<classpathentry(.*?)[/]?>");
  /**
   * Matches only double-quoted values. For example, kind="src" yields the name "kind" and the
   * value "src".
   */
  private static final Pattern attributePattern = Pattern.compile("(\\w*)\\s*=\\s*\"(.*?)\"");

  private ClassPathReader()
  {
    // static utility class
  }
  
  /**
   * Reads a ".classpath" file from an input stream, and returns the parsed class path entries.
   * 
   * @param is
   * @return List<ParsedClassPathEntry>
   * @throws IOException
   */
  static List<ParsedClassPathEntry> readClasspath(InputStream is) throws IOException
  {
    // A null stream gives an empty list instead of an error.
    if (is == null)
    {
      return Collections.emptyList();
    }

    List<ParsedClassPathEntry> classPathEntries = new ArrayList<ParsedClassPathEntry>();
    String content = new String(is.readAllBytes(), StandardCharsets.UTF_8);

    Matcher tagMatcher = tagPattern.matcher(content);
    while (tagMatcher.find())
    {
      ParsedClassPathEntry entry = new ParsedClassPathEntry();
      Matcher attributeMatcher = attributePattern.matcher(tagMatcher.group(1));

      while (attributeMatcher.find())
      {
        // A repeated attribute overwrites the earlier value, and any other attribute name is
        // ignored.
        if ("kind".equals(attributeMatcher.group(1)))
        {
          entry.kind = attributeMatcher.group(2);
        }
        else if ("path".equals(attributeMatcher.group(1)))
        {
          entry.path = attributeMatcher.group(2);
        }
        else if ("output".equals(attributeMatcher.group(1)))
        {
          entry.outputLocation = attributeMatcher.group(2);
        }
      }

      // ignore incomplete entries
      if (entry.isComplete())
      {
        classPathEntries.add(entry);
      }
    }
    return classPathEntries;
  }

  /**
   * Plain holder filled by the reader. outputLocation stays null when the tag has no output
   * attribute.
   */
  static final class ParsedClassPathEntry
  {
    String kind;
    String path;
    String outputLocation;
    
    private boolean isComplete()
    {
      if (kind == null || path == null)
      {
        return false;
      }
      return true;
    }
  }
}
