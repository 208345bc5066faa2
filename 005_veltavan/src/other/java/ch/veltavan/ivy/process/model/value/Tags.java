/*
 * Keeps a group of tags as one comma-joined string and returns a new instance on each change. Tags
 * given through the array and list constructors or through add must be non-blank and consist only
 * of letters, digits and hyphens, so a tag can never contain the delimiter. Lookups ignore case,
 * and add lower-cases the standard tags, so "Demo" is stored as "demo". The canonical constructor
 * only rejects null and does not check the format of the string.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Comma separated group of tags.
 *
 */
public record Tags(String tags)
{
  private static final String DELIMITER = ",";
  private static Pattern FORMAT = Pattern.compile("[\\p{Alnum}-]+");

  public static final Tags EMPTY = new Tags("");
  /**
   * Built through the varargs constructor, so its raw value is "connector,deprecated,demo".
   */
  public static final Tags STANDARD = new Tags(Standard.CONNECTOR,
          Standard.DEPRECATED,
          Standard.DEMO);

  public Tags
  {
    API.checkParameterNotNull(tags, "tags");
  }

  public Tags(String... tags)
  {
    this(String.join(DELIMITER, checkFormats(tags)));
  }

  public Tags(List<String> tags)
  {
    this(String.join(DELIMITER, checkFormats(tags.toArray(String[]::new))));
  }

  /**
   * Example: adding "Demo" to "connector" passes the format check, is lower-cased to "demo" and
   * gives "connector,demo". Adding "DEMO" to that result returns the same instance, because
   * contains ignores case.
   */
  public Tags add(String tag)
  {
    checkFormat(tag);
    tag = format(tag);
    if (contains(tag))
    {
      return this;
    }
    var value = this.tags;
    if (StringUtils.isNotBlank(value))
    {
      value += DELIMITER;
    }
    value += tag;
    return new Tags(value);
  }

  /**
   * Looks up the stored spelling first so that a differently cased argument still removes the tag;
   * for instance, "DEMO" removes "demo". When nothing was removed, the joined string is unchanged
   * and the same instance is returned.
   */
  public Tags remove(String tag)
  {
    var list = new ArrayList<>(this.toList());
    list.remove(getIgnoreCase(tag));
    var newValue = String.join(DELIMITER, list);
    var value = tags();
    if (Objects.equals(newValue, value))
    {
      return this;
    }
    return new Tags(newValue);
  }

  /**
   * Both sides are upper-cased before comparing, which makes the lookup case-insensitive.
   */
  public boolean contains(String tag)
  {
    return toList(toUpperCase(getRawValue())).contains(toUpperCase(tag));
  }

  public List<String> toList()
  {
    return toList(tags);
  }

  /**
   * A blank value gives an empty list instead of a list holding one empty string.
   */
  private static List<String> toList(String value)
  {
    if (StringUtils.isBlank(value))
    {
      return List.of();
    }
    return List.of(value.split(DELIMITER));
  }

  public String getRawValue()
  {
    return tags;
  }

  public boolean isEmpty()
  {
    return tags.isEmpty();
  }

  private String getIgnoreCase(String value)
  {
    return toList().stream()
            .filter(entry -> entry.equalsIgnoreCase(value))
            .findFirst()
            .orElse(value);
  }

  private static String toUpperCase(String tag)
  {
    if (tag == null)
    {
      return tag;
    }
    return tag.toUpperCase();
  }

  private static String[] checkFormats(String[] tags)
  {
    API.checkParameterNotNull(tags, "tags");
    Stream.of(tags).forEach(Tags::checkFormat);
    return tags;
  }

  private static void checkFormat(String tag)
  {
    API.checkParameterNotBlank(tag, "tag");
    if (!FORMAT.matcher(tag).matches())
    {
      throw new IllegalArgumentException("Tag '" + tag + "' must match pattern");
    }
  }

  public interface Standard
  {
    String CONNECTOR = "connector";
    String DEPRECATED = "deprecated";
    String DEMO = "demo";
  }

  /**
   * Standard tags need to be lower case.
   * All other tags are allowed as given.
   * 
   * @param tag some tag value
   * @return in case of a known {@link Tags#STANDARD} tag, returns the lower case value
   */
  public static String format(String tag)
  {
    // STANDARD.contains ignores case, so "DEPRECATED" becomes "deprecated", while a tag such as
    // "MyTag" is returned unchanged.
    if (STANDARD.contains(tag))
    {
      return tag.toLowerCase();
    }
    return tag;
  }

}
