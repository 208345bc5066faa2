package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.document.Path;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents an immutable POSIX-like path representation.<br>
 * Follows the concepts as defined for file paths in POSIX.
 */
public class PathImpl implements Path {

  private final List<String> segments;
  private final boolean hasLeadingSeparator;

  /**
   * Creates a new path from a file instance.<br>
   * The path segments represent the absolute file path elements.
   * @param filePath the file
   */
  public PathImpl(File filePath) {
    API.checkParameterNotNull(filePath, "filePath");

    var path = filePath.getAbsolutePath();
    this.hasLeadingSeparator = path.startsWith(File.separator);
    this.segments = List.of(StringUtils.split(path, File.separator));
  }

  /**
   * Creates a new POSIX-like path from a string notation representation.
   * @param path the path as string
   */
  public static PathImpl of(String path) {
    return new PathImpl(path);
  }

  /**
   * Creates a new POSIX-like path from a string notation representation.
   * @param path the path as string
   */
  public PathImpl(String path) {
    API.checkParameterNotEmpty(path, "path");

    this.hasLeadingSeparator = path.startsWith("/");
    this.segments = List.of(StringUtils.split(path, "/"));
  }

  public static PathImpl of(String... pathSegments) {
    if (pathSegments.length == 1) {
      return new PathImpl(pathSegments[0]);
    }
    return new PathImpl(pathSegments);
  }

  /**
   * Creates a new POSIX-like path from a list of string segments.<br>
   * The new path does not contain a leading separator.
   * @param pathSegments the segments of the path
   */
  public PathImpl(String... pathSegments) {
    this(Arrays.asList(pathSegments));
  }

  public static PathImpl of(List<String> segments) {
    return new PathImpl(segments);
  }

  /**
   * Creates a new POSIX-like path from a list of string segments.<br>
   * The new path does not contain a leading separator.
   * @param segments the segments of the path
   */
  public PathImpl(List<String> segments) {
    this(segments, false);
  }

  private PathImpl(List<String> segments, boolean hasLeadingSeparator) {
    API.checkParameterNotNull(segments, "segments");

    this.hasLeadingSeparator = hasLeadingSeparator;

    for (String segment : segments) {
      if (segment.indexOf("/") >= 0) {
        throw new IllegalArgumentException("Parameter segments must not contain segments that contain seperator characater '/'");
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

    if (!PathImpl.class.equals(obj.getClass())) {
      return false;
    }

    var other = (PathImpl)obj;
    return this.segments.equals(other.segments);
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(this.segments).toHashCode();
  }

  @Override
  public String toString() {
    return asString();
  }

  @Override
  public String asString() {
    if (hasLeadingSeparator) {
      return segments.stream().collect(Collectors.joining("/", "/", ""));
    }
    return segments.stream().collect(Collectors.joining("/"));
  }

  @Override
  public boolean isPrefixOf(Path path) {
    API.checkParameterNotNull(path, "path");

    if (segments.size() > ((PathImpl)path).segments.size()) {
      return false;
    }

    for (int pos = 0; pos < segments.size(); pos++) {
      String prefixSegment = segments.get(pos);
      String testSegment = ((PathImpl)path).segments.get(pos);
      if (! prefixSegment.equals(testSegment)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean startsWith(Path prefix) {
    API.checkParameterNotNull(prefix, "prefix");

    return prefix.isPrefixOf(this);
  }

  @Override
  public boolean isPostfixOf(Path path) {
    API.checkParameterNotNull(path, "path");

    if (segments.size() > ((PathImpl)path).segments.size()) {
      return false;
    }

    for (int positionFromBack = 0; positionFromBack < segments.size(); positionFromBack++) {
      var pos = segments.size() - positionFromBack - 1;
      var testPos = ((PathImpl)path).segments.size() - positionFromBack - 1;

      String postFixSegment = segments.get(pos);
      String testSegment = ((PathImpl)path).segments.get(testPos);
      if (! postFixSegment.equals(testSegment)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean endsWith(Path postfix) {
    API.checkParameterNotNull(postfix, "postfix");

    return postfix.isPostfixOf(this);
  }

  @Override
  public PathImpl append(Path path) {
    API.checkParameterNotNull(path, "path");

    var segs = new ArrayList<String>(segments);
    segs.addAll(((PathImpl)path).segments);
    return new PathImpl(segs, hasLeadingSeparator);
  }

  @Override
  public PathImpl append(String path) {
    API.checkParameterNotEmpty(path, "path");

    return append(new PathImpl(path));
  }

  @Override
  public String getLastSegment() {
    if (segments.isEmpty()) {
      return "";
    }

    return segments.get(segments.size()-1);
  }

  @Override
  public PathImpl relativize(Path parentPath) {
    API.checkParameterNotNull(parentPath, "parentPath");

    if (! parentPath.isPrefixOf(this)) {
      throw new IllegalArgumentException("Parameter parentPath '"+parentPath+"' must be a parent path of this path '"+this+"'.");
    }

    return new PathImpl(segments.subList(((PathImpl)parentPath).segments.size(), segments.size()));
  }

  @Override
  public int segmentCount() {
    return segments.size();
  }

  @Override
  public String getSegment(int index) {
    API.checkParameterRange(index, "index", 0, segmentCount()-1);

    return segments.get(index);
  }

}
