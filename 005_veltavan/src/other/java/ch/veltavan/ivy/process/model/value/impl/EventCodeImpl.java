package ch.veltavan.ivy.process.model.value.impl;

import ch.veltavan.api.API;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.process.model.value.EventCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared implementation for event codes.
 * Namely for process specific event codes like errors, signals etc.
 * The event codes are separated by {@value #SEPARATOR}.
 * 
 *
 * @param <T>
 *          the event code type that needs to be specified.
 */
public interface EventCodeImpl<T extends EventCode<T>> extends EventCode<T>
{
  default boolean isValid()
  {
    return getFormatChecker().test(getRawCode());
  }

  default String getValidationMessage()
  {
    return getFormatChecker().getValidationMessage(getRawCode()).toString();
  }

  FormatChecker getFormatChecker();

  String raw();

  @Override
  default String getRawCode()
  {
    return raw();
  }

  @Override
  default int compareTo(T o)
  {
    return raw().compareTo(o.raw());
  }

  @Override
  default boolean isEmpty()
  {
    return raw().isEmpty();
  }

  @Override
  default boolean isCatchAll()
  {
    return isEmpty() || containsOnlyWildcards();
  }

  @Override
  default boolean hasWildcards()
  {
    for (String part : getRawParts())
    {
      if (isWildcard(part))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  default T append(String part)
  {
    return append(create(part));
  }

  /**
   * An empty part returns this. An empty receiver returns the part unvalidated. Only a real join
   * is checked, e.g. "ivy" plus "error" gives "ivy:error".
   */
  @Override
  default T append(T part)
  {
    API.checkParameterNotNull(part, "part");
    if (part.isEmpty())
    {
      return self();
    }
    if (isEmpty())
    {
      return part;
    }
    var newEventCode = create(getRawCode() + SEPARATOR + part.getRawCode());
    if (!newEventCode.isValid())
    {
      throw new IllegalArgumentException("Resulting event code '" + newEventCode + "' is not valid.");
    }
    return newEventCode;
  }

  @Override
  default int countParts()
  {
    return getRawParts().length;
  }

  /**
   * Counts the number of wildcards contained in this event code
   *
   * @return the number of wildcards contained in this event code
   */
  default int countWildcards()
  {
    int count = 0;
    for (String part : getRawParts())
    {
      if (isWildcard(part))
      {
        count++;
      }
    }
    return count;
  }

  @Override
  default boolean isWildcardAt(int pos)
  {
    return isWildcard(getPart(pos));
  }

  /**
   * Removes the last part of the event code and returns the result. In case that the event code is empty or no separator is found,
   * the empty event code is returned.
   *
   * @return the event code without its last part, the empty event code as catch all
   */
  default T removeLastPart()
  {
    // "a:b:c" gives "a:b". A single part gives empty().
    if (isEmpty() || StringUtils.containsNone(raw(), SEPARATOR))
    {
      return empty();
    }
    return create(StringUtils.substringBeforeLast(raw(), SEPARATOR_STRING));
  }

  /**
   * Only the pattern's parts are compared, so a shorter pattern matches as a prefix: "ivy:error"
   * matches "ivy:error:system". Missing testee parts count as "", which only a wildcard matches.
   * An empty pattern matches everything.
   */
  default boolean matches(T patternToTest)
  {
    var testeeParts = getRawParts();
    var patternParts = ((EventCodeImpl<?>) patternToTest).getRawParts();
    for (int pos = 0; pos < patternParts.length; pos++)
    {
      String patternPart = patternParts[pos];
      String testeePart = "";
      if (pos < testeeParts.length)
      {
        testeePart = testeeParts[pos];
      }
      if (!matches(testeePart, patternPart))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * @return a list of parts that are before the first wild card. a list with combined parts.
   */
  default List<T> getPartsBeforeFirstWildcard()
  {
    List<T> parts = new ArrayList<>();
    T eventCodePart = null;
    for (String code : getRawParts())
    {
      if ((code.length() == 1) && (code.charAt(0) == WILDCARD_CHARACTER))
      {
        break;
      }
      if (eventCodePart == null)
      {
        eventCodePart = create(code);
      }
      else
      {
        eventCodePart = eventCodePart.append(code);
      }
      parts.add(eventCodePart);
    }
    return parts;
  }

  /**
   * An invalid code yields no parts, so countParts is 0 and every getPart position is out of
   * range. StringUtils.split drops empty tokens.
   */
  default String[] getRawParts()
  {
    if (!this.isValid())
    {
      return new String[0];
    }
    return StringUtils.split(raw(), SEPARATOR);
  }

  @Override
  default String getPart(int pos)
  {
    String[] parts = getRawParts();
    // pos must lie within 0 and parts-1.
    API.checkParameterRange(pos, "pos", 0, parts.length-1);
    return parts[pos];
  }

  /**
   * Strips trailing wildcards one by one: "a:*:*" gives "a", "*" gives empty(), and "a:*:b" stays
   * unchanged.
   */
  @Override
  default T normalize()
  {
    if (countParts() == 0)
    {
      return self();
    }
    if (isWildcardAt(countParts() - 1))
    {
      return removeLastPart().normalize();
    }
    return self();
  }

  private static boolean isWildcard(String pattern)
  {
    // Only the first character is checked.
    return (pattern != null) && (!pattern.isEmpty()) && (pattern.charAt(0) == WILDCARD_CHARACTER);
  }

  T create(String eventCode);

  T empty();

  private boolean matches(String testee, String pattern)
  {
    return isWildcard(pattern) || Objects.equals(testee, pattern);
  }

  private boolean containsOnlyWildcards()
  {
    for (String part : getRawParts())
    {
      if (!isWildcard(part))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * The unchecked cast holds as long as every implementation of EventCodeImpl<T> is itself a T.
   */
  private T self()
  {
    @SuppressWarnings("unchecked")
    T asT = (T)this;
    return asT;
  }
}
