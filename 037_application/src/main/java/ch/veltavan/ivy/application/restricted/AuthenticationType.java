/*
 * Maps authentication types to the numeric id and the name stored for them, with lookups in both
 * directions.
 */
package ch.veltavan.ivy.application.restricted;

import java.util.Arrays;
import java.util.Optional;

/**
 * Mapper to convert database values to {@link BasicAuthenticationType}
 */
public enum AuthenticationType
{
  HTTP_BASIC(1, "HTTP_BASIC"),
  HTTP_DIGEST(2, "HTTP_DIGEST"),
  NTLM(4, "NTLM");

  private final int id;
  private final String name;

  AuthenticationType(int id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public int getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Linear scan over all constants; an id matching none, such as 3, gives an empty Optional.
   */
  public static Optional<AuthenticationType> valueOfId(int id)
  {
    return Arrays.stream(AuthenticationType.values()).filter(s -> s.getId() == id).findAny();
  }

  public static Optional<AuthenticationType> valueOfName(String name)
  {
    // Exact, case-sensitive match; a null or unknown name gives an empty Optional.
    return Arrays.stream(AuthenticationType.values()).filter(s -> s.getName().equals(name)).findAny();
  }
}
