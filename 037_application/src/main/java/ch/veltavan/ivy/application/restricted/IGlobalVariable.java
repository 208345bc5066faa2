package ch.veltavan.ivy.application.restricted;

/**
 * Environment wide properties.
 * <pre>
 * Properties are stored with three keys. The first is the application the second is the environment
 * name and the third is the property name. If there is no environment specific entry we use the
 * default environment entry. The name local can be used as an environment name.
 * </pre>
 */
@Deprecated(since = "9.2", forRemoval = true)
public interface IGlobalVariable 
{ 
  /**
   * Gets the name of this global variable.
   * @return the name of this global variable.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  String getName();

  /**
   * Gets the value of this global variable.
   * @return the value of this global variable.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  String getValue();

  /**
   * Gets the description of this global variable.
   * @return the description of this global variable or null if there is no description.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  String getDescription();
 
  /**
   * Gets the id of this global variable.
   * @return the id of this global variable.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  long getId();

  /**
   * Sets the name of this global variable.
   * @param name the name of this global variable.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  void setName(String name);
  
  /**
   * Sets the value of this global variable.
   * @param value the environment specific value.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  void setValue(String value);
  
  /**
   * Sets the description of this global variable.
   * @param description the description of this global variable or null to reset description.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  void setDescription(String description);
  
  /**
   * Default environment configuration for this global variables.
   * @return the default environment configuration for this global variables.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  IGlobalVariable getDefaultGlobalVariable();
}
