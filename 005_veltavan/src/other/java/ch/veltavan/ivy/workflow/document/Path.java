package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.document.impl.PathImpl;

import java.util.List;

/**
 * Represents a Path from Documents and Directories in the document panel.<br/>
 * The path consists of segments.
 * <p>
 * To create a Path use the {@link Path#of(String)} and {@link Path#of(String...)} functions.
 * All document functions accept this object to access documents and directories.
 * </p>
 */
@PublicAPI
public interface Path
{
  /**
   * Used both to split strings in of(String) and to join segments in asString().
   */
  String SEPARATOR = "/";

  /**
   * ROOT has no segments, so segmentCount() is 0 and, per the examples below, it is a prefix of
   * every path. It is built when Path is initialized, so PathImpl must not read Path.ROOT while
   * building it, or it would see null.
   */
  Path ROOT = of();

  /**
   * Creates a Path from the given String. The system tries to split the given String with the defined ({@link Path#SEPARATOR}).
   * 
   * @param path
   * @see #of(String...)
   * @return created path
   */
  @PublicAPI
  static Path of(String path)
  {
    // Per the examples below, leading and trailing separators add no empty segments: "/1/2/4/"
    // ends in "4".
    return PathImpl.of(path);
  }

  /**
   * Creates a Path from the given String segments.
   * 
   * @param pathSegments
   * @see #of(String)
   * @return created path
   */
  @PublicAPI
  static Path of(String... pathSegments)
  {
    // Each argument is one segment. Calling this with no arguments yields a path equal to ROOT.
    return PathImpl.of(pathSegments);
  }

  /**
   * Creates a Path from the given String segments.
   * @param segments
   * @return created path
   */
  @PublicAPI
  static Path of(List<String> segments)
  {
    return PathImpl.of(segments);
  }

  /**
   * @return A human readable representation of the path. The segments are split with the {@link Path#SEPARATOR}
   */
  @PublicAPI
  String asString();

  /**
   * Checks if <code>other</code> contains the given Path is a (direct) prefix.<br/>
   * <br/>
   * Example:<br/>
   * <code>
   * Path parent = Path.of("1/2");<br/>
   * Path other1 = Path.of("1/2/3");<br/>
   * Path other2 = Path.of("1/3/4");<br/>
   * <br/>
   * parent.isPrefixOf(other1); // true -> "1/2/3" is prefix => parent is a parent of other1<br/>
   * parent.isPrefixOf(other1) == other1.startsWith(parent); // true<br/>
   * parent.isPrefixOf(other2); // false -> "1/3/4" is no prefix => parent is not a parent of other2<br/>
   * parent.isPrefixOf(Path.of("1/2/3/4/5/6")); // true -> "1/2/3/4/5/6" is prefix<br/>
   * Path.of().isPrefixOf(other1) // true, Path.of() - ROOT is prefix of all<br/>
   * </code>
   * 
   * @param other another path, if null - false is returned
   * @return true if the given Path is a (direct) prefix
   */
  @PublicAPI
  boolean isPrefixOf(Path other);

  /**
   * Checks if the given Path is a (direct) prefix of <code>this</code>.<br/>
   * <br/>
   * Example:<br/>
   * <code>
   * Path parent = Path.of("1/2");<br/>
   * Path other1 = Path.of("1/2/3");<br/>
   * Path other2 = Path.of("1/3/4");<br/>
   * <br/>
   * other1.startsWith(parent); // true -> "1/2/3" is prefix => parent is a parent of other1<br/>
   * by default -> parent.isPrefixOf(other1) == other1.startsWith(parent); // true<br/>
   * other2.startsWith(parent); // false -> "1/3/4" is no prefix => parent is not a parent of other2<br/>
   * by default -> parent.isPrefixOf(other2) == other2.startsWith(parent); // true<br/>
   * Path.of("1/2/3/4/5/6").startsWith(Path.of()); // true -> ROOT is prefix of all<br/>
   * </code>
   * 
   * @param other another path, if null - false is returned
   * @return true if the given Path is a (direct) prefix
   */
  @PublicAPI
  boolean startsWith(Path other);

  /**
   * Checks if the given Path is a (direct) postfix of <code>this</code>.<br/>
   * <br/>
   * Example:<br/>
   * <code>
   * Path subPath1 = Path.of("/2/3");<br/>
   * Path subPath2 = Path.of("/2");<br/>
   * Path fullPath1 = Path.of("/1/2/3");<br/>
   * Path fullPath2 = Path.of("/1/3");<br/>
   * Path emptyPath = Path.of("");<br/>
   * <br/>
   * subPath1.isPostfixOf(fullPath1) // true<br/>
   * subPath2.isPostfixOf(fullPath1) // true<br/>
   * subPath1.isPostfixOf(fullPath2) // false<br/>
   * emptyPath.isPostfixOf(Path.of("/2/3/4/5/6")); // true<br/>
   * emptyPath.isPostfixOf(Path.of("")); // true<br/>
   * </code>
   * 
   * @param other another path, if null - false is returned
   * @return true if the given Path is a (direct) postfix
   */
  @PublicAPI
  boolean isPostfixOf(Path other);

  /**
   * @see Path#isPostfixOf(Path)
   * @param other another path, if null - false is returned
   * @return true if the given Path is a (direct) postfix
   */
  @PublicAPI
  boolean endsWith(Path other);

  /**
   * Appends another path to this path.<br/>
   * Example:<br/>
   * <code>
   * Path base = Path.of("1/2/4");<br/>
   * Path.of("/3").append(base) // will be "/3/1/2/4"<br/>
   * </code>
   * 
   * @param toAppend another path
   * @return path with the given path appended 
   * to this path
   */
  @PublicAPI
  Path append(Path toAppend);

  /**
   * Appends the path segment to this path.<br/>
   * Example:<br/>
   * <code>
   * Path.of("/1/2/3/").append("hello"); // will return Path.of("/1/2/3/hello")<br/>
   * </code>
   * @param fileName the file name to append
   * @return the current path with file appended
   */
  @PublicAPI
  Path append(String fileName);

  /**
   * Returns the name of the file that is denoted by this path as a String.<br/>
   * Example:<br/>
   * <code>
   * Path base = Path.of("1/2/4");<br/>
   * base.getLastSegment() // "4"<br/>
   * Path base = Path.of("/1/2/4/");<br/>
   * base.getLastSegment() // "4"<br/>
   * </code>
   * 
   * @return the last segment
   */
  @PublicAPI
  String getLastSegment();

  /**
   * Relativize this path against the given path.<br/>
   * 
   * Example:<br/>
   * <code>
   * Path base = Path.of("/1/2");<br/>
   * Path other = Path.of("/1/2/3/4");<br/>
   * base.relativize(other) // /3/4<br/>
   * Path base = Path.of("/1/2/3/");<br/>
   * Path other = Path.of("/1/2/3/4/");<br/>
   * base.relativize(other) // /4<br/>
   * Path.of("/1/2").relativize(Path.of("/1/2")) // empty path<br/>
   * </code>
   * 
   * @param other path to relativize against this one
   * @return the resulting relative path, or an empty path if both paths are equal
   */
  @PublicAPI
  Path relativize(Path other);

  /**
   * How many segments does this path consists of?
   * <br/><br/>
   * Example:<br/>
   * <code>
   * Path.of().segmentCount(); // 0<br/>
   * Path.of("/a/b/c").segmentCount(); // 3<br/>
   * <br/>
   * </code>
   * 
   * @return number of segments, 0 for empty paths
   */
  @PublicAPI
  int segmentCount();

  /**
   * Returns the path segment at the given index.<br/>
   * Example:<br/>
   * <code>
   * Path.of("/0/1/2/3/4").getSegment(0); // "0"<br/>
   * Path.of("/0/1/2/3/4").getSegment(2); // "2"<br/>
   * Path.of("/0/1/2/3/4").getSegment(4); // "4"<br/>
   * <br/>
   * </code>
   * 
   * @param index position of the segment in the path
   * @return segment at the given position
   */
  @PublicAPI
  String getSegment(int index);
  
}
