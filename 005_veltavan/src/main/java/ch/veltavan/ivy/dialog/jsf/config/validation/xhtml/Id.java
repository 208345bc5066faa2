package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import java.util.Arrays;
import java.util.List;

/**
 * Wrapper around our id string.
 */
public final class Id implements Comparable<Id> {

  private static final char SEPARATOR = ':';
  public static final Id EMPTY = new Id("");
  private final String id;

  /**
   * @param id element ID String
   */
  public Id(String id) {
    this.id = id;
  }

  /**
   * add an additional child ID
   * @param childId an additional child id
   * @return position extended by this child
   */
  public Id append(String childId) {
    // A null or blank child leaves the id unchanged and returns this same instance.
    if (childId == null || childId.isBlank()) {
      return this;
    }
    else if (this.id.isEmpty()) {
      return new Id(childId);
    }
    else if (isRoot()) {
      return new Id(id + childId);
    }
    return new Id(id + SEPARATOR + childId);
  }

  /**
   * @return <code>true</code> if id is empty or blank
   */
  public boolean isEmpty() {
    return id.trim().isEmpty();
  }

  /**
   * @return <code>true</code> if id is the root object
   */
  public boolean isRoot() {
    return String.valueOf(SEPARATOR).equals(id);
  }

  static boolean isSeparator(char ch) {
    switch(ch) {
      case SEPARATOR:
        return true;
    }

    return false;
  }

  /**
   * @return <code>true</code> if id ends with a separator, e.g. "foo:"
   */
  public boolean endsWithSeparator() {
    if (id.isEmpty()) {
      return false;
    }
    var lastChar = id.charAt(id.length() - 1);
    return isSeparator(lastChar);
  }

  /**
   * @return <code>true</code> if id starts with a separator, e.g. ":foo"
   */
  public boolean isAbsolute() {
    if (id.isEmpty()) {
      return false;
    }
    var firstChar = id.charAt(0);
    return isSeparator(firstChar);
  }

  /**
   * @param valuePrefix string that should prefix this element
   * @return <code>true</code> if element starts with given value
   */
  public boolean startsWith(String valuePrefix) {
    return id.startsWith(valuePrefix);
  }

  /**
   * @return id as string
   */
  @Override
  public String toString() {
    return id;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this){
      return true;
    }
    // Exact class match, so equals stays symmetric even for subclasses.
    if (obj == null || obj.getClass() != Id.class){
      return false;
    }
    var other = (Id)obj;
    return id.equals(other.id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  int countSeparators() {
    return (int)id.chars().filter(ch -> ch == SEPARATOR).count();
  }

  /**
   * splits an Id by separator to lists with single elements
   * @return list of ids that are separator separated, e.g. foo:bar
   */
  public List<Id> splitBySeparator() {
     // Limit -1 keeps empty segments: "foo:" splits to ["foo", ""] and ":foo" to ["", "foo"].
     return Arrays.stream(id.split(Character.toString(SEPARATOR), -1))
       .map(Id::new)
       .toList();
  }

  @Override
  public int compareTo(Id o) {
    // Orders by depth, then text: "b" sorts before "a:b". Equal ids have equal counts, so this
    // agrees with equals.
    var countLeft = countSeparators();
    var countRight = o.countSeparators();
    // fewer separators sort first
    if (countLeft != countRight) {
      // Counts are non-negative and at most the string length, so the subtraction cannot overflow.
      return countLeft - countRight;
    }
    return id.compareTo(o.id);
  }

  /**
   * remove the leading separator
   * @return an id without leading separator. no changes if no leading separator found
   */
  public Id relative() {
    if (isAbsolute()) {
      // Strips only one separator: "::a" becomes ":a".
      return new Id(id.substring(1));
    }
    return this;
  }

  /**
   * remove the ending separator
   * @return the id, but without ending separator
   */
  public Id removeEndingSeparator() {
    if (endsWithSeparator()) {
      return new Id(id.substring(0, id.length()-1));
    }
    return this;
  }

}
