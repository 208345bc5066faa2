/*
 * Stores tags as one comma-joined string and derives everything else from it. toList splits that
 * string on each call, contains and remove compare case-insensitively, and add and remove return a
 * new Tags, or this one when nothing changes. The varargs and List constructors check every tag
 * against the pattern below. The single String constructor takes the joined value without any
 * check.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.API;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * A comma separated list of tags. Tags are Strings with alphanumerics or hyphen.
 */
public class Tags extends SimpleValueObject<String>
{
  private static final String DELIMITER = ",";
  /**
   * Matches one or more letters, digits or hyphens, so "my-tag2" passes while "my tag" or "a,b"
   * fails; a checked tag can never contain the delimiter and split in two.
   */
  private static final FormatChecker FORMAT = new FormatChecker("Tag", "[\\p{Alnum}-]+");
  public static final Tags EMPTY = new Tags("");
  public static final Tags STANDARD = new Tags(
      Standard.CONNECTOR,
      Standard.DEPRECATED,
      Standard.DEMO
      );

  public Tags(String tags)
  {
    super(tags);
  }

  public Tags(String... tags)
  {
    super(String.join(DELIMITER, checkFormats(tags)));
  }

  public Tags(List<String> tags)
  {
    this(tags.toArray(String[]::new));
  }

  public Tags add(String tag)
  {
    checkFormat(tag);
    // Standard names are lowered before the duplicate test, because STANDARD.contains ignores
    // case; "DEMO" is stored as "demo".
    tag = format(tag);
    // Compared ignoring case, so adding "Foo" to "foo" returns this unchanged.
    if (contains(tag))
    {
      return this;
    }

    String value = getValue();
    if (StringUtils.isNotBlank(value))
    {
      value += DELIMITER;
    }
    value += tag;
    return new Tags(value);
  }

  public Tags remove(String tag)
  {
    ArrayList<String> list = new ArrayList<>(toList());
    // getIgnoreCase returns the stored spelling, so removing "FOO" from "Connector,foo" drops
    // "foo" and yields "Connector". With no case-insensitive match, nothing is removed.
    list.remove(getIgnoreCase(tag));
    String newValue = String.join(DELIMITER, list);
    String value = getValue();

    // An unchanged joined value means nothing was removed, so the same instance is returned.
    if (Objects.equals(newValue, value))
    {
      return this;
    }
    return new Tags(newValue);
  }

  public boolean contains(String tag)
  {
    return toList(toUpperCase(getRawValue())).contains(toUpperCase(tag));
  }

  public List<String> toList()
  {
    return toList(getValue());
  }

  private static List<String> toList(String value)
  {
    if (StringUtils.isBlank(value))
    {
      return List.of();
    }
    return List.of(value.split(DELIMITER));
  }

  /**
   * @return the direct value of the tags
   */
  public String getRawValue()
  {
    return getValue();
  }

  public boolean isEmpty()
  {
    return StringUtils.isEmpty(getRawValue());
  }

  private String getIgnoreCase(String tag)
  {
    return toList().stream()
      .filter(t -> t.equalsIgnoreCase(tag))
      .findFirst()
      .orElse(tag);
  }

  private static String toUpperCase(String tag)
  {
    if (tag == null) {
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
    FORMAT.checkAndThrow(tag);
  }

  public static String format(String tag)
  {
    if (STANDARD.contains(tag))
    {
      return tag.toLowerCase();
    }
    return tag;
  }

  public interface Standard
  {
    public static final String CONNECTOR = "connector";
    public static final String DEPRECATED = "deprecated";
    public static final String DEMO = "demo";
  }
}
