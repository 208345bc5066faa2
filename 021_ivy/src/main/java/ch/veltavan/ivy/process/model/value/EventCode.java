/*
 * Base class for colon-separated event codes, such as error and signal codes, each stored as a
 * single string value. Subclasses supply three things: the format check, a factory for new
 * instances and their shared empty instance. Every part-based operation splits the value through
 * getRawParts, which first validates it against that check, so an invalid code behaves as if it
 * had no parts. None of the methods shown alters this instance; append, removeLastPart and
 * normalize return other instances or this one. In matching, a pattern part that starts with the
 * wildcard character matches any part, including a missing one.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.API;
import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@PublicAPI
public abstract class EventCode<T extends EventCode<T>> extends SimpleValueObject<String> implements Comparable<T>
{
  public static final char WILDCARD_CHARACTER = '*';
  public static final String WILDCARD_STRING = String.valueOf(WILDCARD_CHARACTER);

  public static final char SEPARATOR = ':';
  public static final String SEPARATOR_STRING = String.valueOf(SEPARATOR);

  public EventCode(String value)
  {
    super(value);
  }

  public final boolean isValid()
  {
    return getFormatChecker().test(getRawCode());
  }

  public final String getValidationMessage()
  {
    return getFormatChecker().getValidationMessage(getRawCode()).toString();
  }

  protected abstract FormatChecker getFormatChecker();

  public String getRawCode()
  {
    return getValue();
  }

  @Override
  public int compareTo(T other)
  {
    return getValue().compareTo(other.getValue());
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public boolean isEmpty()
  {
    return getValue().isEmpty();
  }

  public boolean isCatchAll()
  {
    return isEmpty() || containsOnlyWildcards();
  }

  public boolean hasWildcards()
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

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public T append(String part)
  {
    return append(create(part));
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public T append(T part)
  {
    API.checkParameterNotNull(part, "part");

    // Appending the empty code returns this instance, and appending to the empty code returns the
    // argument itself, so the result never gets a leading or trailing separator.
    if (part.isEmpty())
    {
      return self();
    }

    if (isEmpty())
    {
      return part;
    }

    // Joins the two values with one separator, e.g. "ivy" and "error" give "ivy:error". The result
    // must pass the subclass format, otherwise an exception is thrown.
    T newEventCode = create(getRawCode() + SEPARATOR + part.getRawCode());
    if (newEventCode.isValid())
    {
      return newEventCode;
    }

    throw new IllegalArgumentException("Resulting event code '" + newEventCode + "' is not valid.");
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public int countParts()
  {
    return getRawParts().length;
  }

  public int countWildcards()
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

  public boolean isWildcardAt(int pos)
  {
    return isWildcard(getPart(pos));
  }

  public T removeLastPart()
  {
    // A code without a separator has exactly one part, so removing it leaves the subclass's empty
    // instance. For example "a" becomes empty and "a:b:c" becomes "a:b".
    if (isEmpty() || StringUtils.containsNone(getValue(), SEPARATOR))
    {
      return this.empty();
    }

    return this.create(StringUtils.substringBeforeLast(getValue(), SEPARATOR_STRING));
  }

  public boolean matches(T pattern)
  {
    String[] testeeParts = getRawParts();
    String[] patternParts = pattern.getRawParts();

    // Only the pattern's length drives the loop. Testee parts beyond it are ignored, which makes
    // this a prefix match, and a missing testee part counts as "", which only a wildcard matches.
    // So "a:b:c" matches "a:*", "a" matches "a:*", and "a" does not match "a:b".
    for (int pos = 0 ; pos < patternParts.length ; pos++)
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

  public List<T> getPartsBeforeFirstWildcard()
  {
    List<T> parts = new ArrayList<>();
    T eventCodePart = null;
    // Each list entry is the growing prefix up to that part, so "a:b:*:c" gives "a" and "a:b".
    // Unlike isWildcard, this test needs the part to be exactly the wildcard character.
    for (String code : getRawParts())
    {
      if (code.length() == 1 && code.charAt(0) == WILDCARD_CHARACTER)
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

  protected String[] getRawParts()
  {
    // An invalid code yields no parts, so for it countParts is 0, hasWildcards is false and
    // containsOnlyWildcards is true.
    if (!isValid())
    {
      return new String[0];
    }
    return StringUtils.split(getValue(), SEPARATOR);
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public String getPart(int pos)
  {
    String[] parts = getRawParts();
    // The upper bound is parts.length - 1, so when the code has no parts, no position lies in the
    // range.
    API.checkParameterRange(pos, "pos", 0, parts.length - 1);
    return parts[pos];
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public long getPartAsNumber(int pos)
  {
    // Long.parseLong throws NumberFormatException if the part is not a decimal number.
    return Long.parseLong(getPart(pos));
  }

  public T normalize()
  {
    if (countParts() == 0)
    {
      return self();
    }
    // A trailing wildcard matches anything, even a missing part, so dropping it does not change
    // what the code matches. Recursion strips trailing wildcards one at a time: "a:*:*" becomes
    // "a:*" and then "a", while "*" becomes the empty instance, which has zero parts and ends the
    // recursion.
    boolean lastPartIsWildcard = isWildcardAt(countParts() - 1);

    if (lastPartIsWildcard)
    {
      return removeLastPart().normalize();
    }

    return self();
  }

  public static boolean isWildcard(String pattern)
  {
    if (pattern != null && pattern.length() > 0)
    {
      // Only the first character is checked, so any part that starts with the wildcard character
      // counts as one; null and "" do not.
      return (pattern.charAt(0) == WILDCARD_CHARACTER);
    }
    return false;
  }

  protected abstract T create(String code);

  protected abstract T empty();

  @SuppressWarnings("unchecked")
  private T self()
  {
    // The unchecked cast holds because each subclass binds T to itself, as SignalCode does with
    // EventCode<SignalCode>.
    return (T) this;
  }

  private boolean matches(String testee, String pattern)
  {
    if (isWildcard(pattern) || StringUtils.equals(testee, pattern))
    {
      return true;
    }
    return false;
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

}
