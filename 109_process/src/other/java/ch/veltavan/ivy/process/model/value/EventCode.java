/*
 * Base for hierarchical event codes whose parts are joined by ':' and may be '*' wildcards.
 * Subclasses supply the format checker plus create and empty, which every derived value passes
 * through, so results keep the subclass type. Part queries all start from getRawParts, which gives
 * no parts for a code failing its format.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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
  public int compareTo(T o)
  {
    return getValue().compareTo(o.getValue());
  }

  @PublicAPI
  public boolean isEmpty()
  {
    return getValue().isEmpty();
  }

  public boolean isCatchAll()
  {
    // With no parts, the loop in containsOnlyWildcards finds nothing to reject and returns true;
    // "*:*" is catch-all, "ivy:*" is not.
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

  @PublicAPI
  public T append(String part)
  {
    return append(create(part));
  }

  @PublicAPI
  public T append(T part)
  {
    API.checkParameterNotNull(part, "part");
    // An empty argument leaves this unchanged and an empty receiver returns the given part as is;
    // only a real join is validated, e.g. "ivy" plus "a-b" gives "ivy:a-b", which fails the child
    // pattern and throws.
    if (part.isEmpty())
    {
      return self();
    }
    if (isEmpty())
    {
      return part;
    }
    T newEventCode = create(getRawCode() + SEPARATOR + part.getRawCode());
    if (!newEventCode.isValid())
    {
      throw new IllegalArgumentException("Resulting event code '" + newEventCode + "' is not valid.");
    }
    return newEventCode;
  }

  @PublicAPI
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
    // A code without a separator shrinks to the subclass's empty value; "ivy:error:system" becomes
    // "ivy:error".
    if (isEmpty() || StringUtils.containsNone(getValue(), SEPARATOR))
    {
      return empty();
    }
    return create(StringUtils.substringBeforeLast(getValue(), SEPARATOR_STRING));
  }

  public boolean matches(T pattern)
  {
    // Each pattern part must equal the testee part at its position or be a wildcard, and positions
    // past the testee's end count as "". So "ivy" matches "ivy:*" but not "ivy:error", and an
    // empty pattern matches everything.
    String[] testeeParts = getRawParts();
    String[] patternParts = pattern.getRawParts();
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
   * Collects cumulative prefixes up to the first part that is exactly '*': "a:b" gives ["a",
   * "a:b"], and "ivy:*:x" gives ["ivy"].
   */
  public List<T> getPartsBeforeFirstWildcard()
  {
    List<T> parts = new ArrayList<>();
    T eventCodePart = null;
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
    // An invalid code yields no parts, so the counts become 0 and no position is in range for
    // getPart.
    if (!isValid())
    {
      return new String[0];
    }
    return StringUtils.split(getValue(), SEPARATOR);
  }

  @PublicAPI
  public String getPart(int pos)
  {
    String[] parts = getRawParts();
    API.checkParameterRange(pos, "pos", 0 , parts.length-1);
    return parts[pos];
  }

  @PublicAPI
  public long getPartAsNumber(int pos)
  {
    return Long.parseLong(getPart(pos));
  }

  /**
   * Strips trailing wildcards recursively: "ivy:*:*" becomes "ivy", "*" becomes empty, and
   * "ivy:*:x" stays as it is.
   */
  public T normalize()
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

  /**
   * Only the first character is tested, so "*x" counts here, while getPartsBeforeFirstWildcard
   * requires an exact "*".
   */
  public static boolean isWildcard(String pattern)
  {
    if (pattern != null && pattern.length() > 0 && pattern.charAt(0) == WILDCARD_CHARACTER)
    {
      return true;
    }
    return false;
  }

  protected abstract T create(String eventCode);

  protected abstract T empty();

  private boolean matches(String testee, String pattern)
  {
    if (isWildcard(pattern) || Objects.equals(testee, pattern))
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

  @SuppressWarnings("unchecked")
  private T self()
  {
    return (T)this;
  }

}
