/*
 * Represents a relative path as an array of segments, built by splitting inputs on '/' and
 * dropping blank pieces, so 'a//b/' and the pair 'a','b' give equal paths. Equality, hashing and
 * the prefix and suffix tests compare whole segments, not characters. append, parent, relativize
 * and parentPaths build new paths from concatenated or sliced copies of the array, and EMPTY
 * stands for the path with no segments.
 */
package ch.veltavan.util.io.resource;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FilePath
{
  public static final String SEPARATOR = "/";
  public static final FilePath EMPTY = new FilePath();

  private final String[] segments;

  private FilePath()
  {
    this.segments = new String[0];
  }

  public static FilePath of(Path relativePath)
  {
    if (relativePath.isAbsolute())
    {
      throw new IllegalArgumentException("Path should be relative, but was '" + relativePath + "'.");
    }
    // With a '/' separator the string parser is reused and drops blanks; otherwise the text is
    // split on the quoted platform separator, since a separator such as '\' is special in a regex.
    if (SEPARATOR.equals(relativePath.getFileSystem().getSeparator()))
    {
      return of(relativePath.toString());
    }
    return new FilePath(relativePath.toString().split(Pattern.quote(relativePath.getFileSystem().getSeparator())));
  }

  /**
   * Nulls are skipped, each argument is split on '/' and blank pieces are dropped, so of("a/b",
   * null, " ", "c") gives segments a, b, c and prints as "a/b/c".
   */
  public static FilePath of(String... segments)
  {
    if (segments.length == 0)
    {
      return EMPTY;
    }
    return new FilePath(Stream.of(segments)
            .filter(Objects::nonNull)
            .flatMap(segment -> Stream.of(segment.split(SEPARATOR)))
            .filter(Predicate.not(String::isBlank))
            .toArray(String[]::new));
  }

  private FilePath(String... segments)
  {
    this.segments = segments;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (!FilePath.class.equals(obj.getClass()))
    {
      return false;
    }
    FilePath other = (FilePath) obj;
    return Arrays.equals(this.segments, other.segments);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(this.segments);
  }

  @Override
  public String toString()
  {
    return Stream.of(segments).collect(Collectors.joining(SEPARATOR));
  }

  /**
   * Matches segment by segment, so "a/bc" does not start with "a/b"; an empty prefix makes the
   * loop run zero times and matches any path.
   */
  public boolean startsWith(FilePath prefix)
  {
    if (Arrays.equals(this.segments, prefix.segments))
    {
      return true;
    }

    if (this.segments.length < prefix.segments.length)
    {
      return false;
    }
    for (int pos = 0; pos < prefix.segments.length; pos++)
    {
      String prefixSegment = prefix.segments[pos];
      String testSegment = this.segments[pos];
      if (!prefixSegment.equals(testSegment))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares from the last segment backwards: "a/b/c" ends with "b/c" because c matches c and then
   * b matches b.
   */
  public boolean endsWith(FilePath postfix)
  {
    if (Arrays.equals(this.segments, postfix.segments))
    {
      return true;
    }

    if (this.segments.length < postfix.segments.length)
    {
      return false;
    }
    for (int positionFromBack = 0; positionFromBack < postfix.segments.length; positionFromBack++)
    {
      int pos = this.segments.length - positionFromBack - 1;
      int testPos = postfix.segments.length - positionFromBack - 1;
      String postFixSegment = this.segments[pos];
      String testSegment = postfix.segments[testPos];
      if (!postFixSegment.equals(testSegment))
      {
        return false;
      }
    }
    return true;
  }

  public FilePath append(FilePath path)
  {
    return new FilePath(Stream
            .concat(Stream.of(this.segments), Stream.of(path.segments))
            .toArray(String[]::new));
  }

  public FilePath append(String path)
  {
    return append(FilePath.of(path));
  }

  public String name()
  {
    return lastSegment();
  }

  public String lastSegment()
  {
    if (this.segments.length == 0)
    {
      return "";
    }
    return this.segments[this.segments.length - 1];
  }

  /**
   * Returns the part of other after this path, e.g. this "a/b" and other "a/b/c/d" give "c/d";
   * throws when other does not start with this.
   */
  public FilePath relativize(FilePath other)
  {
    if (this.equals(other))
    {
      return EMPTY;
    }
    if (!other.startsWith(this))
    {
      throw new IllegalArgumentException("Parameter other '" + other + "' must start with this path '" + this + "'.");
    }
    return new FilePath(Arrays.copyOfRange(other.segments, this.segments.length, other.segments.length));
  }

  public int segmentCount()
  {
    return this.segments.length;
  }

  /**
   * Returns the backing array itself, so writing into it changes this path.
   */
  public String[] segments()
  {
    return this.segments;
  }

  /**
   * Gives one path per segment, the i-th holding the first i segments: "a/b/c" yields "", "a" and
   * "a/b", without the path itself.
   */
  public FilePath[] parentPaths()
  {
    if (this.segments.length == 0)
    {
      return new FilePath[0];
    }
    FilePath[] paths = new FilePath[this.segments.length];
    for (int i = 0; i < paths.length; i++)
    {
      paths[i] = new FilePath(Arrays.copyOfRange(this.segments, 0, i));
    }
    return paths;
  }

  public String segment(int index)
  {
    return this.segments[index];
  }

  /**
   * A path with zero or one segment has EMPTY as its parent.
   */
  public FilePath parent()
  {
    if (this.segments.length <= 1)
    {
      return EMPTY;
    }
    return new FilePath(Arrays.copyOfRange(this.segments, 0, this.segments.length - 1));
  }

  public boolean isEmpty()
  {
    if (this.segments.length == 0)
    {
      return true;
    }
    return false;
  }

}
