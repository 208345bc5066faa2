package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A path represents a unique name to position a file/document inside a certain context (such as Axon.ivy storage, URL
 * or file-system).
 *
 */
@PublicAPI
public class Path {

  public static final String SEPARATOR = "/";
  /**
   * The empty path has no segments and no leading separator, so asString gives an empty string and
   * it is a prefix of every path.
   */
  public static final Path ROOT = new Path();

  private final List<String> segments;
  /**
   * Affects only asString, never equals or hashCode, so "/a/b" and "a/b" compare equal but print
   * differently. Only the File constructor sets it to true; append passes it on.
   */
  private boolean hasLeadingSeparator;

  /**
   * Uses the absolute path and the platform separator, dropping empty tokens. "/srv/docs/a.txt"
   * gives segments srv, docs, a.txt with a leading separator. A path beginning with a drive letter
   * keeps the drive as first segment and has no leading separator.
   */
  public Path(File filePath) {
    API.checkParameterNotNull(filePath, "filePath");
    var path = filePath.getAbsolutePath();
    hasLeadingSeparator = path.startsWith(File.separator);
    segments = Arrays.asList(StringUtils.split(path, File.separator));
  }

  /**
   * Creates a path by splitting it with the separation character "/"
   *
   * @param path to represent
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  public Path(String path) {
    API.checkParameterNotEmpty(path, "path");
    // Empty tokens are dropped and a leading "/" is not remembered, so "/a//b/" gives segments a,
    // b and prints as "a/b".
    segments = Arrays.asList(StringUtils.split(path, SEPARATOR));
  }

  /**
   * Creates a path from several segments
   *
   * @param pathSegments the segments of the path
   */
  @PublicAPI
  public Path(String... pathSegments) {
    this(Arrays.asList(pathSegments));
  }

  /**
   * Creates a path from several segments
   *
   * @param segments the segments of the path
   * @throws NullPointerException if the parameter is null
   * @throws IllegalArgumentException if any segment does contain the separator character '/'
   */
  @PublicAPI
  public Path(List<String> segments) {
    this(segments, false);
  }

  /**
   * The list is kept as passed, not copied, so later changes to it change this path. Every element
   * must be non-null, since indexOf is called on each.
   */
  private Path(List<String> segments, boolean hasLeadingSeparator) {
    API.checkParameterNotNull(segments, "segments");
    this.hasLeadingSeparator = hasLeadingSeparator;
    for (var segment : segments) {
      if (segment.indexOf(SEPARATOR) >= 0) {
        throw new IllegalArgumentException("Parameter segments must not contain segments that contain seperator characater '" + SEPARATOR + "'");
      }
    }
    this.segments = segments;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires the exact class, so a subclass instance never equals a Path.
    if (!Path.class.equals(obj.getClass())) {
      return false;
    }
    Path other = (Path) obj;
    // Only segments count; the leading-separator flag is ignored.
    return segments.equals(other.segments);
  }

  @Override
  public int hashCode() {
    // Built from segments only, consistent with equals.
    return new HashCodeBuilder().append(segments).toHashCode();
  }

  @Override
  public String toString() {
    return asString();
  }

  /**
   * Gives the full path as string with separator characters inserted '/'
   *
   * @return path as slash (/) delimited string
   */
  @PublicAPI
  public String asString() {
    var path = StringUtils.join(segments.iterator(), SEPARATOR);
    if (hasLeadingSeparator) {
      path = SEPARATOR + path;
    }
    return path;
  }

  /**
   * Checks if this path is a prefix of the given path
   *
   * @param path to check
   * @return <code>true</code> if this path is a prefix of the given path
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  public boolean isPrefixOf(Path path) {
    API.checkParameterNotNull(path, "path");
    // Segments are compared whole: "a/b" is a prefix of "a/b/c" and of itself, but not of "a/bc".
    if (segments.size() > path.segments.size()) {
      return false;
    }
    for (var pos = 0; pos < segments.size(); pos++) {
      var prefixSegment = segments.get(pos);
      var testSegment = path.segments.get(pos);
      if (!prefixSegment.equals(testSegment)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the given path is a prefix of this path
   *
   * @param prefix
   * @return <code>true</code> if the given path is a prefix of this path
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  public boolean startsWith(Path prefix) {
    API.checkParameterNotNull(prefix, "prefix");
    return prefix.isPrefixOf(this);
  }

  /**
   * Checks if this path is a postfix of the given path
   *
   * @param path to check
   * @return <code>true</code> if this path is a postfix of the given path
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  public boolean isPostfixOf(Path path) {
    API.checkParameterNotNull(path, "path");
    if (segments.size() > path.segments.size()) {
      return false;
    }
    // Walks both lists from their ends. For "b/c" against "a/b/c", step 0 compares index 1 with
    // index 2 and step 1 compares index 0 with index 1.
    for (var positionFromBack = 0; positionFromBack < segments.size(); positionFromBack++) {
      var pos = segments.size() - positionFromBack - 1;
      var testPos = path.segments.size() - positionFromBack - 1;
      var postFixSegment = segments.get(pos);
      var testSegment = path.segments.get(testPos);
      if (!postFixSegment.equals(testSegment)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the given path is a postfix of this
   *
   * @param postfix to check
   * @return <code>true</code> if the given path is a postfix of this path
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  public boolean endsWith(Path postfix) {
    API.checkParameterNotNull(postfix, "postfix");
    return postfix.isPostfixOf(this);
  }

  /**
   * Appends the given path to this path
   *
   * @param path to append
   * @return the concatenated path
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  public Path append(Path path) {
    API.checkParameterNotNull(path, "path");
    // Copied into an ArrayList because the stored list may be fixed-size.
    List<String> segs = new ArrayList<>(segments);
    segs.addAll(path.segments);
    // The result keeps this path's leading separator; the appended path's flag is dropped.
    return new Path(segs, hasLeadingSeparator);
  }

  /**
   * Appends the given path to this path
   *
   * @param path to append
   * @return the concatenated path
   * @throws NullPointerException if the parameter is null
   * @throws IllegalArgumentException if the parameter path is empty
   */
  @PublicAPI
  public Path append(String path) {
    API.checkParameterNotEmpty(path, "path");
    return append(new Path(path));
  }

  /**
   * Returns the last segment of this path
   *
   * @return last segment
   */
  @PublicAPI
  public String getLastSegment() {
    // The empty path yields an empty string instead of failing.
    if (segments.isEmpty()) {
      return "";
    }
    return segments.get(segments.size() - 1);
  }

  /**
   * Converts this path into a relative path to the given parent path.
   *
   * @param parentPath which must be a prefix of this path
   * @return the relative path
   * @throws IllegalArgumentException if parentPath is not a parent path
   */
  @PublicAPI
  public Path relativize(Path parentPath) {
    API.checkParameterNotNull(parentPath, "parentPath");
    if (!parentPath.isPrefixOf(this)) {
      throw new IllegalArgumentException("Parameter parentPath '"+parentPath+"' must be a parent path of this path '"+this+"'.");
    }
    // Drops the prefix segments: "a/b/c" relativized to "a" gives "b/c", and relativized to itself
    // gives the empty path. The result has no leading separator and shares this list through
    // subList.
    return new Path(segments.subList(parentPath.segments.size(), segments.size()));
  }

  /**
   * Returns the segment count of this path
   *
   * @return segment count
   */
  @PublicAPI
  public int segmentCount() {
    return segments.size();
  }

  /**
   * Returns a specific segment of this path
   *
   * @param index of the segment
   * @return specified segment
   * @throws IllegalArgumentException if the index is out of range
   */
  @PublicAPI
  public String getSegment(int index) {
    // Valid indices run from 0 to segmentCount()-1. On the empty path the range is empty, so every
    // index is rejected.
    API.checkParameterRange(index, "index", 0, segmentCount() - 1);
    return segments.get(index);
  }
}
