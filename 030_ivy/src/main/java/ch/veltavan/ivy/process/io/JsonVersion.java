package ch.veltavan.ivy.process.io;

/**
 * Version of the JSON format of a process file (the "format" field), e.g. "9.4.21". Versions are
 * compared like {@link ch.veltavan.ivy.json.history.JsonVersion}, which does the work.
 */
public final class JsonVersion implements Comparable<JsonVersion> {

  /**
   * The format that processes are written in; also assumed for a process without "format".
   */
  public static final JsonVersion LATEST = new JsonVersion("10.0.0");

  /**
   * The format of the first JSON processes, as converted from the former binary process files.
   */
  public static final JsonVersion FIRST_JSON = new JsonVersion("9.4.8");

  private final ch.veltavan.ivy.json.history.JsonVersion version;

  public JsonVersion(String semverLike) {
    this.version = new ch.veltavan.ivy.json.history.JsonVersion(semverLike);
  }

  @Override
  public int compareTo(JsonVersion other) {
    return version.compareTo(other == null ? null : other.version);
  }

  /**
   * @param other the version to compare with
   * @return true if this version is older than the given one
   */
  public boolean isOlderThan(JsonVersion other) {
    return compareTo(other) < 0;
  }

  public boolean isLatest() {
    return !isOlderThan(LATEST);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    return obj instanceof JsonVersion other && compareTo(other) == 0;
  }

  @Override
  public int hashCode() {
    return version.majorMinor().hashCode();
  }

  @Override
  public String toString() {
    return version.toString();
  }
}
