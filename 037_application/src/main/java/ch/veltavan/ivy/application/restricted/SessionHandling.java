package ch.veltavan.ivy.application.restricted;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Mapper to convert database values to {@link SessionMode}
 */
public enum SessionHandling
{
  /**
   * No session sharing, a new session is created for every request.
   */
  OFF(0, "OFF"),

  /**
   * Session id is stored as part of the case object within the {@link ch.veltavan.ivy.scripting.objects.List} attribute.
   */
  ELEMENT(1, "ELEMENT"),

  /**
   * Session id is shared globally.
   */
  APPLICATION(2, "APPLICATION");

  private final int value;
  private final String name;

  SessionHandling(int value, String name)
  {
    this.value = value;
    this.name = name;
  }

  public int getValue()
  {
    return value;
  }

  public String getName()
  {
    return name;
  }

  public static Optional<SessionHandling> valueOfName(String name)
  {
    // Exact, case-sensitive match; a null name gives empty.
    return Arrays.stream(values()).filter(s -> s.getName().equals(name)).findAny();
  }

  public static Optional<SessionHandling> valueOfId(String id)
  {
    // Only plain digit strings pass, so null, "", "-1" and " 2" give empty. A digit string beyond
    // the int range, such as "99999999999", makes parseInt throw NumberFormatException.
    if (!NumberUtils.isDigits(id))
    {
      return Optional.empty();
    }
    return valueOfId(Integer.parseInt(id));
  }

  public static Optional<SessionHandling> valueOfId(int id)
  {
    // A stored 3 is also read as APPLICATION, and getValue then returns 2.
    if (id == 3)
    {
      return Optional.of(APPLICATION);
    }
    return Arrays.stream(values()).filter(s -> s.getValue() == id).findAny();
  }
}
