package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;

import java.util.stream.Stream;

/**
 * This type specifies which type of an Entry a {@link IContentObject} element might carry or reference.
 *
 * - Binary, arbitrary data, e.g. an image or document - String, small text Entries - Text,
 * text or HTML Entry
 *
 */
@PublicAPI
@Deprecated(since = "9.4", forRemoval = true)
public enum CoDataType {
  /**
   * The type for storing data.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  Binary("image", false),

  /**
   * The type for storing text or HTML.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  Text("text", true),

  /**
   * The type for storing small text.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  String("string", true);

  /**
   * Stored form of the type that getValueFor matches against. It differs from the constant name:
   * Binary is stored as "image".
   */
  private final String name;
  private final boolean isTextual;

  private CoDataType(String name, boolean isTextual) {
    this.name = name;
    this.isTextual = isTextual;
  }

  /**
   * The name of the type.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public String getName() {
    return name;
  }

  /**
   * Tells if this content type is textual, this means String or Text will return true and Binary will return false.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public boolean isTextual() {
    return isTextual;
  }

  /**
   * Get the type object for a string, for instance one stored in the database.
   *
   * @param name the name of the type, compared case insensitively
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public static CoDataType getValueFor(String name) {
    // Matching ignores case, so "TEXT" yields Text. A name that matches no type throws
    // NoSuchElementException, and so does null, because equalsIgnoreCase(null) is false. The
    // stored names are distinct, so at most one type matches and findAny always returns the same
    // result.
    return Stream.of(values())
            .filter(type -> type.name.equalsIgnoreCase(name))
            .findAny()
            .orElseThrow();
  }
}
