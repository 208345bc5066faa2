/*
 * Session handling modes, each with a numeric id and a name. They can be looked up by either, and
 * a lookup with no match gives an empty Optional.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;

public enum SessionHandling
{
  OFF(0, "OFF"),
  ELEMENT(1, "ELEMENT"),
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
    // Exact, case-sensitive match on the name.
    return Arrays.stream(values()).filter(s -> s.getName().equals(name)).findAny();
  }

  public static Optional<SessionHandling> valueOfId(String id)
  {
    // isDigits rejects null, empty and signed input such as "-1". A digit string beyond int range,
    // such as "99999999999", passes and makes parseInt throw NumberFormatException.
    if (!NumberUtils.isDigits(id))
    {
      return Optional.empty();
    }
    return valueOfId(Integer.parseInt(id));
  }

  public static Optional<SessionHandling> valueOfId(int id)
  {
    // id 3 is also mapped to APPLICATION
    if (id == 3)
    {
      return Optional.of(APPLICATION);
    }
    return Arrays.stream(values()).filter(s -> s.getValue() == id).findAny();
  }

}
