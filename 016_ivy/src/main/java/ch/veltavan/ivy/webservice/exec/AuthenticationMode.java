package ch.veltavan.ivy.webservice.exec;

import java.util.Objects;

/**
 * A way a web service client authenticates, offered by a web service call library. A mode is
 * switched on by adding its feature class to the client; a mode without feature class (such as
 * "none") adds nothing. Two modes are equal if they have the same identifier.
 */
public final class AuthenticationMode
{
  private final String identifier;
  private final Class<?> featureClass;
  private final String name;
  private final String description;

  /**
   * A mode that is switched on by the feature class; the class name is its identifier.
   */
  public AuthenticationMode(Class<?> featureClass, String name, String description)
  {
    this(featureClass.getName(), featureClass, name, description);
  }

  /**
   * A mode without feature class.
   */
  public AuthenticationMode(String identifier, String name, String description)
  {
    this(identifier, null, name, description);
  }

  private AuthenticationMode(String identifier, Class<?> featureClass, String name, String description)
  {
    this.identifier = identifier;
    this.featureClass = featureClass;
    this.name = name;
    this.description = description;
  }

  public String getIdentifier()
  {
    return identifier;
  }

  /**
   * @return the feature class that switches this mode on, or <code>null</code> if it has none
   */
  public Class<?> getFeatureClass()
  {
    return featureClass;
  }

  /**
   * @return the display name
   */
  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    return Objects.equals(identifier, ((AuthenticationMode) obj).identifier);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(identifier);
  }

  @Override
  public String toString()
  {
    return "AuthenticationMode [" + identifier + "]";
  }
}
