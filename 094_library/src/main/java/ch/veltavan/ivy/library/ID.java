package ch.veltavan.ivy.library;

import ch.veltavan.api.API;

/**
 * Data Model of an ID of an <ivy-library/>
 *
 */
public record ID(String groupId, String id) {

  private static final String SEPARATOR = ":";

  /**
   * Both parts are required and non-null. An empty ID uses empty strings, which is what
   * parseRuntimeId returns for blank input.
   */
  public ID {
    API.checkNotNull(groupId, "groupId");
    API.checkNotNull(id, "id");
  }

  public boolean isEmpty() {
    if (groupId.isBlank() && id.isBlank()) {
      return true;
    }
    return false;
  }

  /**
   * Returns a string representing this id in a format valid for an Ivy runtime (Designer Library Editor, Application Library Editor, ...)
   * @return a string representing this id accepted by an ivy runtime
   */
  public String toRuntimeId() {
    // Equal parts collapse to one, ignoring case: ("a","A") gives "A", and parseRuntimeId("A")
    // reads that back as ("A","A").
    if (groupId.equalsIgnoreCase(id)) {
      return id;
    }
    return groupId + SEPARATOR + id;
  }

  @Override
  public String toString() {
    return toRuntimeId();
  }

  /**
   * Parses a string that is provides in a format according to a runtime (Designer Library Editor, Application Library Editor, ...)
   *
   * @param id id in Runtime format
   * @return the parsed ID
   */
  public static ID parseRuntimeId(String id) {
    if (id == null || id.isBlank()) {
      return new ID("", "");
    }
    if (!id.contains(SEPARATOR)) {
      return new ID(id, id);
    }
    String[] splitted = id.split(SEPARATOR, -1);
    return new ID(splitted[0], splitted[1]);
  }
}
