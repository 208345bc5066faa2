/*
 * Holds a slash-separated process entry path; construction rejects any path without a slash, and
 * getEntryName returns the text after the last slash. The nested builder starts either from a PID,
 * which adds the process GUID and raw pid as two segments, or from a raw path. Further segments
 * are then joined with single slashes, and an input name segment gets the process request
 * extension appended.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.RequestExtension;

import org.apache.commons.lang3.StringUtils;

public record ProcessEntryPath(String path) {

  private static final String IVP = RequestExtension.PROCESS_EXTENSION.getExtension();

  public ProcessEntryPath {
    // A path such as "start" with no slash is rejected, while "abc/start" is accepted; a null path
    // fails here with NullPointerException.
    if (!path.contains("/")) {
      throw new IllegalArgumentException("Parameter processEntryPath must contain at least one / character");
    }
  }

  public String getEntryName() {
    return StringUtils.substringAfterLast(path, "/");
  }

  public String getPath() {
    return path;
  }

  public String getQualified() {
    return path;
  }

  public static ProcessEntryPathBuilder build() {
    return new ProcessEntryPathBuilder();
  }

  public static class ProcessEntryPathBuilder {
    private final StringBuilder pathBuilder = new StringBuilder();

    public ProcessEntryPathBuilder withPid(PID processElementIdentifier) {
      // Both starting calls require an empty builder, so at most one of them can be used, and only
      // before any segment is appended.
      if (pathBuilder.length() > 0) {
        throw new IllegalStateException("withPid only allowed as first call. There is already a path: " + pathBuilder.toString());
      }
      appendSegment(processElementIdentifier.getProcessGuid());
      appendSegment(processElementIdentifier.getRawPid());
      return this;
    }

    public ProcessEntryPathBuilder withPath(String path) {
      if (pathBuilder.length() > 0) {
        throw new IllegalStateException("withPath only allowed as first call. There is already a path: " + pathBuilder.toString());
      }
      pathBuilder.append(path);
      return this;
    }

    public ProcessEntryPathBuilder appendSegmentFor(InputName input) {
      return appendSegment(input.name() + IVP);
    }

    public ProcessEntryPathBuilder appendSegment(String pathSegment) {
      // A segment must be free of slashes so that it adds exactly one path level; withPath skips
      // this check and may add several levels at once.
      if (pathSegment.contains("/")) {
        throw new IllegalArgumentException("Parameter pathSegment must not contain '/' character.");
      }
      // No slash goes before the first segment, so appending "a" then "b" gives "a/b".
      if (pathBuilder.length() > 0) {
        pathBuilder.append("/");
      }
      pathBuilder.append(pathSegment);
      return this;
    }

    public ProcessEntryPath toPath() {
      // A builder holding a single segment and no slash fails here with the constructor's
      // IllegalArgumentException.
      return new ProcessEntryPath(pathBuilder.toString());
    }
  }

  @Override
  public String toString() {
    return path;
  }
}
