package ch.veltavan.ivy.vars;

import java.util.List;

/**
 * A variable of an application: its current value and the metadata of its definition.
 */
public interface Variable {

  String name();

  /**
   * @return the current value
   */
  String value();

  String description();

  /**
   * @return the value defined in the project, used while no other value is set
   */
  String defaultValue();

  /**
   * @return true if the current value is the default value
   */
  boolean isDefault();

  /**
   * @return the format of the value, e.g. password or enum
   */
  String type();

  /**
   * @return the allowed values of an enum variable
   */
  List<String> enumerationValues();

  /**
   * @return where the current value comes from
   */
  String source();

  /**
   * @return where the definition of the variable comes from
   */
  String originSource();
}
