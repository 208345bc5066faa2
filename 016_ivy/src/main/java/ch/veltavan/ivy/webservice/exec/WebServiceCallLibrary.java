package ch.veltavan.ivy.webservice.exec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface WebServiceCallLibrary {

  /**
   * 
   * @return the identifier of the web service library (must be unique)
   */
  public String getIdentifier();

  /**
   * 
   * @return the human readable name of the web service library
   */
  public String getName();

  /**
   * 
   * @return the human readable description of this web service library
   */
  public String getDescription();

  public WebServiceClient createWebServiceClient(WebServiceClientConfig config);

  public void start();

  public void stop();

  public List<AuthenticationMode> getAuthenticationModes();

  /**
   * Matches the exact, case-sensitive identifier. A null identifier finds nothing, and if several
   * modes share an identifier any one of them may be returned.
   */
  default Optional<AuthenticationMode> findAuthenticationMode(String authenticationModeIdentifier)
  {
    return getAuthenticationModes().stream()
            .filter(mode -> mode.getIdentifier().equals(authenticationModeIdentifier)).findAny();
  }

  default boolean hasAuthenticationMode(AuthenticationMode mode)
  {
    return getAuthenticationModes().stream().anyMatch(m -> m.equals(mode));
  }

  /**
   * Defaults to true; a library overrides this to report that it does not support client features.
   */
  default boolean isSupportingFeatures()
  {
    return true;
  }

  /**
   * Returns a new, empty, mutable list on every call, so callers may add to it.
   */
  default List<String> getDefaultFeatureClassNames()
  {
    return new ArrayList<>();
  }


  /**
   * Provides all properties supported by the library.
   * 
   * @return all property names supported by the library
   */
  public Set<String> getPropertyNames();

  /**
   * @param propertyName the unique provider key to get the description for
   * @return the human readable description for the property
   * @see #getPropertyNames()
   */
  public String getPropertyDescription(String propertyName);

}
