/*
 * An immutable dotted path that locates a validation finding inside JSON. Every constructor and
 * add method goes through the varargs constructor, which drops null and blank segments, so "a..b"
 * and "a. .b" both become [a, b]. Array positions are stored as their own "[n]" segment. Equality
 * and hashing compare the segment arrays element by element.
 */
package ch.veltavan.ivy.lsp.common.validation;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Strings;

public class JsonPath
{
  private static final String SEPEARTOR = ".";
  private final String[] parts;

  public static JsonPath qualified(String parts)
  {
    if (parts == null)
    {
      return new JsonPath();
    }
    return new JsonPath(parts.split("\\."));
  }

  public JsonPath(String...parts)
  {
    this.parts = Stream.of(parts)
            .filter(Objects::nonNull)
            .filter(Predicate.not(String::isBlank))
            .toArray(String[]::new);
  }

  public JsonPath add(String...more)
  {
    String[] added = ArrayUtils.addAll(parts, more);
    return new JsonPath(added);
  }

  public JsonPath add(int index)
  {
    // The index becomes a separate segment, so path items with index 2 appended renders as
    // "items.[2]", not "items[2]".
    String[] added = ArrayUtils.addAll(parts, "[" + index + "]");
    return new JsonPath(added);
  }

  public JsonPath addParts(String partsQualified)
  {
    String[] more = partsQualified.split("\\.");
    return add(more);
  }

  public String prefix()
  {
    return segment(0);
  }

  public String suffix()
  {
    // An empty path yields "" here instead of reading position -1.
    return parts.length == 0 ? "" : segment(parts.length-1);
  }

  /**
   * x must not be negative; any index at or past the end returns "".
   */
  public String segment(int x)
  {
    if (parts.length > x)
    {
      return parts[x];
    }
    return "";
  }

  /**
   * An empty argument list matches any path. Positions past the path's end compare against "", so
   * any non-blank extra part makes the match fail.
   */
  public boolean startsWith(String... prefixParts)
  {
    int segmentIndex =0;
    for (String prefix : prefixParts)
    {
      if (!Objects.equals(prefix, segment(segmentIndex)))
      {
        return false;
      }
      segmentIndex++;
    }
    return true;
  }

  /**
   * Compares the joined text character by character, not whole segments as startsWith does.
   */
  public boolean hasPrefix(String prefix)
  {
    return Strings.CS.startsWith(rawJsonPath(), prefix);
  }

  public String rawJsonPath()
  {
    return Stream.of(parts)
        .filter(Objects::nonNull)
        .filter(part -> !part.isEmpty())
        .collect(Collectors.joining(SEPEARTOR));
  }

  @Override
  public String toString()
  {
    return rawJsonPath();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final JsonPath other = (JsonPath) obj;
    return Objects.deepEquals(this.parts, other.parts);
  }


  @Override
  public int hashCode()
  {
    return Arrays.hashCode(this.parts);
  }

}
