/*
 * Reads an Eclipse-style classpath description as plain text, using regular expressions instead of
 * an XML parser. Each classpathentry tag is found, its attribute text is scanned for kind, path
 * and output values, and only entries with both kind and path are returned. The stream is closed
 * once it has been read.
 */
package ch.veltavan.ivy.java.internal.classpath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

class ClassPathReader
{
  /**
   * The lazy group stops before an optional slash and the first '>', so a tag must sit on one line
   * because '.' does not match line breaks.
   */
  private static final Pattern tagPattern = Pattern.compile("<classpathentry(.*?)[/]?>");
  /**
   * Group 1 is the attribute name and group 2 its double-quoted value; single-quoted values are
   * not matched.
   */
  private static final Pattern attributePattern = Pattern.compile("(\\w*)\\s*=\\s*\"(.*?)\"");

  static class ParsedClassPathEntry
  {
    String kind;
    String path;
    String outputLocation;

    private boolean isComplete()
    {
      return kind != null && path != null;
    }
  }

  /**
   * A null stream yields an empty immutable list. If an attribute appears twice in one tag, the
   * later value overwrites the earlier one.
   */
  static List<ParsedClassPathEntry> readClasspath(InputStream is) throws IOException
  {
    if (is == null)
    {
      return Collections.emptyList();
    }
    List<ParsedClassPathEntry> classPathEntries = new ArrayList<ParsedClassPathEntry>();
    try
    {
      String content = IOUtils.toString(is, "UTF-8");
      Matcher tagMatcher = tagPattern.matcher(content);
      while (tagMatcher.find())
      {
        ParsedClassPathEntry entry = new ParsedClassPathEntry();
        Matcher attributeMatcher = attributePattern.matcher(tagMatcher.group(1));
        while (attributeMatcher.find())
        {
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
        // Entries without a kind or path are dropped silently; output is optional.
        if (entry.isComplete())
        {
          classPathEntries.add(entry);
        }
      }
    }
    finally
    {
      IOUtils.closeQuietly(is);
    }
    return classPathEntries;
  }
}
