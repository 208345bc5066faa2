package ch.veltavan.api;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * This class contains a collection of validation methods which are generally useful when you want to implement an
 * API class.<p/>
 *
 * <b>Design-By-Contract:</b><br/>
 * By checking the preconditions at the beginning of a method, the program flow is terminated immediately
 * with an <code>IllegalArgumentException</code> (or <code>IllegalStateException</code>) at the point where
 * the contract is violated, instead of at a position deep in the method.</p>
 *
 * The methods of this class are named in the following scheme: <i>check[Parameter]NaturalLanguageCheck</i></p>
 * E.g. if you want to check if a parameter is not null, call <i>API.checkParameterNotNull(myParam, "myParam")</i>.
 */
public final class API {

  /**
   * Constructor is private
   */
  private API() {

  }

  /**
   * Checks if the given object is not null
   * 
   * @param value to check if <code>null</code>
   * @param name of the value in case it was <code>null</code>
   */
  public static void checkNotNull(Object value, String name) {
    // A null name is concatenated as "null"; the same holds for every message in this class.
    if (value == null) {
      throw new IllegalArgumentException(name + " must not be null");
    }
  }

  /**
   * Checks if the given object is null
   * 
   * @param value to check if <code>null</code>
   * @param name of the value in case it was not <code>null</code>
   */
  public static void checkNull(Object value, String name) {
    if (value != null) {
      throw new IllegalArgumentException(name + " must be null");
    }
  }

  /**
   * Checks if the given parameter value is not null
   * 
   * @param value to check if <code>null</code>
   * @param name of the parameter
   */
  public static void checkParameterNotNull(Object value, String name) {
    // The "Parameter" variants differ from the plain ones only by this message prefix; both throw
    // IllegalArgumentException.
    if (value == null) {
      throw new IllegalArgumentException("Parameter " + name + " must not be null");
    }
  }

  /**
   * Checks if the givens parameter value is null
   * 
   * @param value to check if <code>null</code>
   * @param name of the parameter
   */
  public static void checkParameterNull(Object value, String name) {
    if (value != null) {
      throw new IllegalArgumentException("Parameter " + name + " must be null");
    }
  }

  /**
   * Checks if the given String-parameter is not empty
   * 
   * <pre>
   * API.checkParameterNotEmpty(" ", "example");
   * IllegalArgumentException thrown because the parameter value is empty
   * 
   * 
   * API.checkParameterNotEmpty(null, "example");
   * IllegalArgumentException thrown because the parameter value is null
   * 
   * 
   * API.checkParameterNotEmpty("Hallo Welt!", "example");
   * No exception thrown because the parameter value is not empty
   * </pre>
   * 
   * @see API#checkParameterNotNull(Object, String)
   * @param value
   * @param name
   */
  public static void checkParameterNotEmpty(String value, String name) {
    // Checking null first gives a "must not be null" message instead of a NullPointerException
    // from trim.
    checkParameterNotNull(value, name);
    if (value.trim().isEmpty()) {
      throw new IllegalArgumentException("String parameter " + name + " must not be empty");
    }
  }

  /**
   * Checks if the given String-parameter is not blank
   *
   * <pre>
   * API.checkParameterNotBlank(" ", "example");
   * IllegalArgumentException thrown because the String is blank (a sequence of whitespaces)
   *
   *
   * API.checkParameterNotBlank(null, "example");
   * IllegalArgumentException thrown because the parameter value is null
   *
   *
   * API.checkParameterNotBlank("Hello World!", "example");
   * No exception thrown because the parameter value is not blank
   * </pre>
   *
   * @see #checkParameterNotEmpty
   * @see org.apache.commons.lang3.StringUtils#isBlank
   * @param value
   * @param name
   */
  public static void checkParameterNotBlank(String value, String name) {
    // StringUtils.isBlank is true for null, so without this call a null value would be reported as
    // blank instead of null.
    checkParameterNotNull(value, name);
    if (StringUtils.isBlank(value)) {
      throw new IllegalArgumentException("String parameter " + name + " must not be blank");
    }
  }

  /**
   * Checks if the givens String is not empty
   * 
   * <pre>
   * API.checkNotEmpty(" ", "example");
   * IllegalArgumentException thrown because String is empty
   * 
   * 
   * API.checkNotEmpty(null, "example");
   * IllegalArgumentException thrown because the value is null
   * 
   * 
   * API.checkNotEmpty("Hello world!", "example");
   * No exception thrown because the value is not empty
   * </pre>
   * 
   * @see API#checkNotNull(Object, String)
   * @param value
   * @param name
   */
  public static void checkNotEmpty(String value, String name) {
    checkNotNull(value, name);
    if (value.trim().isEmpty()) {
      throw new IllegalArgumentException("String " + name + " must not be empty");
    }
  }

  /**
   * Check if the given string parameter has a specified length
   * 
   * <pre>
   * API.checkStringLength("Hello", 2, "example");
   * IllegalArgumentException thrown because the value has not the with 2 specified length
   * 
   * 
   * API.checkStringLength(null, 2, "example");
   * IllegalArgumentException thrown because the value is null
   * 
   * 
   * API.checkStringLength("HELLO", 5, "example");
   * No exception thrown because the value has the specified length
   * </pre>
   * 
   * @param value
   * @param length
   * @param paramName
   */
  public static void checkStringLength(String value, int length, String paramName) {
    checkNotNull(value, paramName);
    // length counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts
    // as two.
    if (value.length() != length) {
      throw new IllegalArgumentException(paramName + " must have " + length + " characters");
    }
  }

  /**
   * Checks if the given String is not blank
   * 
   * @param value to check
   * @param name of the String
   */
  public static void checkNotBlank(String value, String name) {
    checkNotNull(value, name);
    if (StringUtils.isBlank(value)) {
      throw new IllegalArgumentException("String " + name + " must not be blank");
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> lies outside of the two borders.
   *
   * <i>Below are a few examples to see when have an exception or not.</i>
   *
   * <pre>
   * <code>
   * API.checkRange(33, "example", 13, 16);
   * A <code>IllegalArgumentException</code> is thrown, because the value is outside the given borders.
   *
   * API.checkRange(15, "example", 13, 16);
   * No exception is thrown, because the value is within the given borders.
   *
   * API.checkRange(13, "example", 13, 16);
   * No exception is thrown, because the value is within the given borders.
   *
   * API.checkRange(16, "example", 13, 16);
   * No exception is thrown, because the value is within the given borders.
   * </code>
   * </pre>
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   * @param upperBorder which is checked
   */
  public static void checkRange(int value, String name, int lowerBorder, int upperBorder) {
    // Both borders are inclusive: for 13..16, the values 13 and 16 pass and 12 and 17 fail. If
    // lowerBorder is greater than upperBorder, every value fails.
    if (value < lowerBorder || value > upperBorder) {
      throw new IllegalArgumentException(name + " must be in range [" + lowerBorder + ".." +
              upperBorder + "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> lies outside of the two borders.
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   * @param upperBorder which is checked
   */
  public static void checkParameterRange(int value, String name, int lowerBorder, int upperBorder) {
    if (value < lowerBorder || value > upperBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [" + lowerBorder +
              ".." + upperBorder + "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is lower than <code>lowerBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   */
  public static void checkLowerBorder(int value, String name, int lowerBorder) {
    if (value < lowerBorder) {
      // "..n" marks the open upper end, e.g. checkLowerBorder(-1, "count", 0) gives "count must be
      // in range [0..n] but is -1".
      throw new IllegalArgumentException(name + " must be in range [" + lowerBorder +
              "..n] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is lower than <code>lowerBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   */
  public static void checkParameterLowerBorder(int value, String name, int lowerBorder) {
    if (value < lowerBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [" + lowerBorder +
              "..n] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is greater than <code>upperBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param upperBorder which is checked
   */
  public static void checkUpperBorder(int value, String name, int upperBorder) {
    if (value > upperBorder) {
      // "n.." marks the open lower end, e.g. checkUpperBorder(11, "size", 10) gives "size must be
      // in range [n..10] but is 11".
      throw new IllegalArgumentException(name + " must be in range [n.." + upperBorder +
              "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is greater than <code>upperBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param upperBorder which is checked
   */
  public static void checkParameterUpperBorder(int value, String name, int upperBorder) {
    if (value > upperBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [n.." +
              upperBorder + "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> lies outside of the two borders.
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   * @param upperBorder which is checked
   */
  public static void checkRange(long value, String name, long lowerBorder, long upperBorder) {
    // Same inclusive rule as the int overload; long values avoid int narrowing, so 3000000000 can
    // be checked against a long border.
    if (value < lowerBorder || value > upperBorder) {
      throw new IllegalArgumentException(name + " must be in range [" + lowerBorder + ".." +
              upperBorder + "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> lies outside of the two borders.
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   * @param upperBorder which is checked
   */
  public static void checkParameterRange(long value, String name, long lowerBorder, long upperBorder) {
    if (value < lowerBorder || value > upperBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [" + lowerBorder +
              ".." + upperBorder + "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is lower than <code>lowerBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   */
  public static void checkLowerBorder(long value, String name, long lowerBorder) {
    if (value < lowerBorder) {
      throw new IllegalArgumentException(name + " must be in range [" + lowerBorder +
              "..n] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is lower than <code>lowerBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   */
  public static void checkParameterLowerBorder(long value, String name, long lowerBorder) {
    if (value < lowerBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [" + lowerBorder +
              "..n] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is greater than <code>upperBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param upperBorder which is checked
   */
  public static void checkUpperBorder(long value, String name, long upperBorder) {
    if (value > upperBorder) {
      throw new IllegalArgumentException(name + " must be in range [n.." + upperBorder +
              "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is greater than <code>upperBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param upperBorder which is checked
   */
  public static void checkParameterUpperBorder(long value, String name, long upperBorder) {
    if (value > upperBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [n.." +
              upperBorder + "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and <code>upperBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> lies outside of the two borders.
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   * @param upperBorder which is checked
   */
  public static void checkParameterRange(double value, String name, double lowerBorder,
          double upperBorder) {
    // Borders are inclusive; doubles print with a decimal point, e.g. "[0.0..1.0] but is 1.5".
    if (value < lowerBorder || value > upperBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [" + lowerBorder +
              ".." + upperBorder + "] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is lower than <code>lowerBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   */
  public static void checkParameterLowerBorder(double value, String name, double lowerBorder) {
    if (value < lowerBorder) {
      throw new IllegalArgumentException("Parameter " + name + " must be in range [" + lowerBorder +
              "..n] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> lies within the border of the
   * <code>lowerBorder</code> and throws an
   * <code>IllegalArgumentException</code> if the <code>parameterValue</code> is lower than <code>lowerBorder</code>
   *
   * @param value which is checked
   * @param name which is checked
   * @param lowerBorder which is checked
   */
  public static void checkLowerBorder(double value, String name, double lowerBorder) {
    if (value < lowerBorder) {
      throw new IllegalArgumentException(name + " must be in range [" + lowerBorder +
              "..n] but is " + value);
    }
  }

  /**
   * Checks if the given <code>parameterValue</code> equals the <code>expectedValue</code>.
   * The equals-method
   * will be used to check for equality.
   *
   * @param value to check for
   * @param name of the value to check
   * @param expectedValue the expected value
   */
  public static void checkValue(Object value, String name, Object expectedValue) {
    // The value must be non-null because equals is called on it. A null expectedValue never
    // matches, since equals returns false for null.
    checkNotNull(value, name);
    if (!value.equals(expectedValue)) {
      throw new IllegalArgumentException(name + " must be " + expectedValue + " but is " + value);
    }
  }

  /**
   * Checks if the given <code>value</code> is contained in the <code>expectedValues</code>.
   * 
   * <pre>
   * API.checkValue("age", "example", "name", "street", "housenumber");
   * Exception thrown, because the age is not in the given values.
   * 
   * API.checkValue("name", "example", "name", "street", "housenumber");
   * No exception thrown.
   * </pre>
   * 
   * @param value to check
   * @param name of the value to check
   * @param expectedValues the expected values
   */
  public static void checkValue(Object value, String name, Object... expectedValues) {
    // A call with exactly one expected value resolves to the two-argument overload above; this one
    // handles zero, two or more values.
    checkNotNull(value, name);
    // An empty expectedValues array always throws; null entries never match because equals is
    // called on the non-null value.
    if (contains(expectedValues, value)) {
      return;
    }

    // StringUtils.join renders null entries as empty text, e.g. ("a", null, "b") becomes "a,,b".
    String expectedString = StringUtils.join(expectedValues, ",");
    throw new IllegalArgumentException(name + " must be one of the following values "
            + expectedString + " but is " + value);
  }

  /**
   * T is not used; the loop takes any Object array, so checkValue and checkObjectState share it.
   */
  private static <T extends Enum<T>> boolean contains(Object[] expectedValues, Object value) {
    for (Object object : expectedValues) {
      // Comparison uses the value's equals, so a value whose equals accepts other types can match
      // elements of a different type.
      if (value.equals(object)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the <code>value</code> is contained in the <code>expectedStates</code>.
   * If not, an <code>IllegalArgumentException</code> is thrown whose message contains the
   * error hint registered for the actual value in <code>errorHints</code> (if any).
   *
   * @param value - value to check
   * @param name - name to print in error message
   * @param errorHints - error hint messages for special values
   * @param expectedStates - vararg with all allowd states for this value
   */
  @SafeVarargs
  public static <T extends Enum<T>> void checkObjectState(Enum<T> value, String name,
          Map<Enum<T>, String> errorHints, Enum<T>... expectedStates) {
    // Throws IllegalArgumentException on null, whereas the EnumSet overload reports a null state
    // as IllegalStateException.
    checkNotNull(value, name);
    // Enum constants are singletons, so equals here is an identity comparison.
    if (contains(expectedStates, value)) {
      return;
    }
    // Enum toString normally yields the constant name, giving e.g. "DONE,FAILED".
    String expectedString = StringUtils.join(expectedStates, ",");
    // The optional hint follows the actual value, e.g. "... DONE,FAILED but is RUNNING (still
    // busy)".
    throw new IllegalArgumentException("State of " + name
            + " must be one of the following values " + expectedString + " but is "
            + value + getErrorHintMessage(value, errorHints));
  }

  private static <T extends Enum<T>> String getErrorHintMessage(Enum<T> state, Map<Enum<T>, String>
          map) {
    // Only reached when the check fails, so a null errorHints map throws NullPointerException only
    // then; pass an empty map when there are no hints.
    String hint = map.get(state);
    if (hint != null) {
      return " (" + hint + ")";
    }
    // Values without a registered hint add nothing to the message.
    return "";

  }

  /**
   * Checks if the actual state is one of the expected states.
   *
   * @param stateValue - actual state object to check
   * @param name - name representation of the object which shall get checked
   * @param states - all expected states of this object
   * @throws IllegalStateException if no state matches the expected states
   */
  public static <T extends Enum<T>> void checkObjectState(Enum<T> stateValue, String name,
          EnumSet<T> states) {
    // EnumSet.contains returns false for null, so a null stateValue is reported as "was 'null'"
    // rather than rejected as a parameter. The states set itself must not be null.
    if (!states.contains(stateValue)) {
      // This overload throws IllegalStateException and quotes name and values in single quotes,
      // unlike the varargs overload.
      throw new IllegalStateException("State of '" + name + "' should be in '"
              + StringUtils.join(states, ",") + "' but was '" + stateValue + "'");
    }
  }

  /**
   * Checks if the given <code>parameter</code> is <code>true</code>; if not throws an
   * <code>IllegalArgumentException</code>
   *
   * @param value to check if <code>true</code>
   * @param name of the parameter
   */
  public static void checkParameterTrue(boolean value, String name) {
    if (!value) {
      // The message names the parameter but not the condition, so checkParameter gives clearer
      // text.
      throw new IllegalArgumentException("Parameter " + name + " must be true");
    }
  }

  /**
   * Checks if the given <code>condition</code> is <code>true</code>; if not throws an
   * <code>IllegalArgumentException</code>
   *
   * @param condition to check
   * @param errorMessage will be used if the <code>condition</code> is not <code>true</code>
   */
  public static void checkTrue(boolean condition, String errorMessage) {
    if (!condition) {
      // errorMessage is used verbatim, with no name or prefix added.
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Checks if the given <code>condition</code> is <code>false</code>; if not throws an
   * <code>IllegalArgumentException</code>
   *
   * @param condition to check
   * @param errorMessage will be used if the <code>condition</code> is not <code>false</code>
   */
  public static void checkFalse(boolean condition, String errorMessage) {
    if (condition) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Checks if the given collection parameter is empty
   *
   * @param collection to check
   * @param name of the collection parameter
   */
  public static void checkParameterEmpty(Collection<?> collection, String name) {
    // A null collection is reported as null, not as empty or non-empty; the same order applies to
    // the map and collection checks below.
    checkParameterNotNull(collection, name);
    if (!collection.isEmpty()) {
      throw new IllegalArgumentException("Parameter " + name + " must be empty");
    }
  }

  /**
   * Checks if the given map parameter is empty
   *
   * @param map to check
   * @param name of the map parameter
   */
  public static void checkParameterEmpty(Map<?, ?> map, String name) {
    checkParameterNotNull(map, name);
    if (!map.isEmpty()) {
      throw new IllegalArgumentException("Parameter " + name + " must be empty");
    }
  }

  /**
   * Checks if the given collection parameter is not empty
   *
   * @param collection to check
   * @param name of the collection parameter
   */
  public static void checkParameterNotEmpty(Collection<?> collection, String name) {
    checkParameterNotNull(collection, name);
    if (collection.isEmpty()) {
      throw new IllegalArgumentException("Parameter " + name + " must not be empty");
    }
  }

  /**
   * Checks if the given collection parameter does not contain null elements
   *
   * @param collection to check
   * @param name of the collection parameter
   */
  public static void checkParameterDoesNotContainNull(Collection<?> collection, String name) {
    checkParameterNotNull(collection, name);
    // noneMatch is true on an empty stream, so an empty collection passes.
    if (collection.stream().noneMatch(Objects::isNull)) {
      return;
    }
    throw new IllegalArgumentException("Parameter " + name + " must not contain null");
  }

  /**
   * Checks if the given map parameter is not empty
   *
   * @param map to check
   * @param name of the map parameter
   */
  public static void checkParameterNotEmpty(Map<?, ?> map, String name) {
    checkParameterNotNull(map, name);
    if (map.isEmpty()) {
      throw new IllegalArgumentException("Parameter " + name + " must not be empty");
    }
  }

  /**
   * Checks if the given collection is empty
   *
   * @param collection to check
   * @param name of the collection
   */
  public static void checkEmpty(Collection<?> collection, String name) {
    checkNotNull(collection, name);
    if (!collection.isEmpty()) {
      throw new IllegalArgumentException(name + " must be empty");
    }
  }

  /**
   * Checks if the given map is empty
   *
   * @param map to check
   * @param name of the map
   */
  public static void checkEmpty(Map<?, ?> map, String name) {
    checkNotNull(map, name);
    if (!map.isEmpty()) {
      throw new IllegalArgumentException(name + " must be empty");
    }
  }

  /**
   * Checks if the given collection is not empty
   *
   * @param collection to check
   * @param name of the collection
   */
  public static void checkNotEmpty(Collection<?> collection, String name) {
    checkNotNull(collection, name);
    if (collection.isEmpty()) {
      throw new IllegalArgumentException(name + " must not be empty");
    }
  }

  /**
   * Checks if the given map is not empty
   *
   * @param map to check
   * @param name of the map
   */
  public static void checkNotEmpty(Map<?, ?> map, String name) {
    checkNotNull(map, name);
    if (map.isEmpty()) {
      throw new IllegalArgumentException(name + " must not be empty");
    }
  }

  /**
   * checks the given parameter using the argument <code>check</code>.
   * The given <code>checkDescription</code> description should be an explanation
   * why the given <code>check</code> failed - a more human readable message
   * @param check the result of the check as it was performed by the client
   * @param name the parameter name
   * @param checkDescription a description of the check (will be part of the exception message)
   */
  public static void checkParameter(boolean check, String name, String checkDescription) {
    if (!check) {
      // The message is "Parameter " + name + " " + checkDescription, so the description should
      // read as a predicate, e.g. checkParameter(x > 0, "x", "must be positive") gives "Parameter
      // x must be positive".
      throw new IllegalArgumentException("Parameter " + name + " " + checkDescription);
    }
  }

}
