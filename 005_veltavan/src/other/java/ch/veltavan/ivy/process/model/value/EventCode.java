package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.PublicAPI;

/**
 * T is the concrete code type itself, so append, matches and normalize return the same kind of
 * code and compareTo only takes that kind.
 */
@PublicAPI
public interface EventCode<T extends EventCode<T>> extends Comparable<T>
{
  /**
   * A wildcard stands for a whole part, as in "ivy:*". It is never a prefix inside a part.
   */
  char WILDCARD_CHARACTER = '*';
  String WILDCARD_STRING = String.valueOf(WILDCARD_CHARACTER);

  /**
   * Parts are joined and split on this character, e.g. "ivy:error:system" has three parts.
   */
  char SEPARATOR = ':';
  String SEPARATOR_STRING = String.valueOf(SEPARATOR);

  /**
   * Validity is decided by the implementation's format. Invalid codes report no parts.
   */
  boolean isValid();

  String getValidationMessage();

  /**
   * @return supports ':' as separator, '*' as wildcard
   * Wildcards have to be used as whole event code part. It is no allowed to use partial matching like 'error:syst*'
   */
  @PublicAPI
  String raw();

  default String getRawCode()
  {
    return raw();
  }

  /**
   * True only for "". A code of "*" is not empty, though it is catch-all.
   */
  @PublicAPI
  default boolean isEmpty()
  {
    return raw().isEmpty();
  }

  /**
   * Determines whether this event code is empty or {@link #WILDCARD_STRING} (or a combination of them - these are semantically the same)
   *
   * @return true if this is the EMPTY or WILDCARD event code (or a combination of them like *:**:*)
   */
  boolean isCatchAll();

  /**
   * Checks whether this event code contains any wildcards
   *
   * @return true this event code contains any parts that start with {@link #WILDCARD_CHARACTER}
   */
  boolean hasWildcards();

  /**
   * Checks whether this event code contains a wildcard at the given position
   *
   * @param pos
   *          the position to check
   * @return true if this event code contains a wildcard at the given position
   */
  boolean isWildcardAt(int pos);

  /**
   * Appends the specified rawPart to the current event code by concatenating the specified part after the current one
   * using a separator.
   * The resulting event code is checked for format errors.
   *
   * @param rawPart part of the event code to append
   * @return the event code with the new part appended, can be new instance
   * @throws IllegalArgumentException if the resulting event code has format errors
   */
  @PublicAPI
  T append(String rawPart);

  /**
   * Appends the specified part to the current event code
   * using a separator.
   *
   * @param rawPart part of the event code to append
   * @return the event code with the new part appended, can be new instance
   * @throws IllegalArgumentException if the resulting event code has format errors
   */
  @PublicAPI
  T append(T rawPart);

  /**
   * Counts the number of parts contained in this event code
   *
   * @return the number of parts contained in this event code
   */
  @PublicAPI
  int countParts();

  /**
   * Gets the raw part of the event code at the requested position
   *
   * @param pos relative position within the event code. Should be in between 0 and the <code>max-1</code> part.
   * @return the raw part of the event code at the requested position
   * @see #countParts()
   */
  @PublicAPI
  String getPart(int pos);

  /**
   * Gets a requested part as a long value
   * @param pos relative position within the event code. Should be in between 0 and the <code>max-1</code> part.
   * @return a part parsed as a {@link long}
   */
  @PublicAPI
  default long getPartAsNumber(int pos)
  {
    // Throws NumberFormatException if the part is not a plain long, e.g. "timeout".
    return Long.parseLong(getPart(pos));
  }

  /**
   * Determines whether a given event code pattern matches this event code. Wildcards within the pattern are applied.
   *
   * @param patternToTest
   *          the eventCode to be tested against
   * @return true if this matches the given eventCode
   */
  boolean matches(T patternToTest);

  /**
   * Normalizes this event code by removing all segments at the end of the event code that are wildcards (zero or
   * multiple) characters. In case the only wildcard, the resulting event code will be empty/catch-all code.
   *
   * @return non-null, normalized event code instance
   */
  T normalize();

}
