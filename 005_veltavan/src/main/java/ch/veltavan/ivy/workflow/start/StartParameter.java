package ch.veltavan.ivy.workflow.start;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.start.impl.StartParameterImpl;

/**
 * The name and type of a parameter for a step of a business process that is
 * able to start a new case.
 *
 */
@PublicAPI
public interface StartParameter
{
  /**
   * Creates a new startParameter without a description
   *
   * @param name the name of the StartParameter
   * @param type the type of the StartParameter
   * @return a new {@link StartParameter} instance.
   */
  @PublicAPI
  static StartParameter of(String name, String type)
  {
    // The description is null here, so description() on the result returns null until
    // description(String) supplies one.
    return new StartParameterImpl(name, type, null);
  }

  /**
   * Creates a new startParameter
   *
   * @param name the name of the StartParameter
   * @param type the type of the StartParameter
   * @param description the description of the StartParameter
   * @return a new {@link StartParameter} instance.
   */
  @PublicAPI
  static StartParameter of(String name, String type, String description)
  {
    // No argument is checked, so a null name, type or description is kept as given.
    return new StartParameterImpl(name, type, description);
  }

  /**
   * Retrieves the name of this field.
   *
   * @return the name of this field.
   */
  @PublicAPI
  String name();

  /**
   * Retrieves the type of this field.
   *
   * @return the type of this field.
   */
  @PublicAPI
  String type();

  /**
   * Retrieves the description of this parameter.
   *
   * @return the description of this parameter.
   */
  @PublicAPI
  String description();

  /**
   * Creates a new StartParameter with the given description
   *
   * @param description the new description
   * @return an updated {@link StartParameter} with the given description
   */
  @PublicAPI
  StartParameter description(String description);
}
