package ch.veltavan.ivy.vars;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.vars.restricted.VariablesImpl;

import java.util.List;
import java.util.Set;

/**
 * The variables of an application, read and written by name.
 */
public interface Variables {

  /**
   * @return the value of the variable, an empty string if there is none of this name
   */
  String get(String name);

  /**
   * @return the value before the change, an empty string if there was no variable of this name
   */
  String set(String name, String value);

  /**
   * Resets the variable to its default value.
   * @return the value before the reset, an empty string if there was no variable of this name
   */
  String reset(String name);

  /**
   * @return the names of all variables
   */
  Set<String> names();

  /**
   * @return the variable of this name, or null if there is none
   */
  Variable variable(String name);

  /**
   * @return all variables
   */
  List<Variable> all();

  /**
   * @return the variables of the given application
   */
  static Variables of(IApplication app) {
    return new VariablesImpl(app);
  }

  /**
   * @return the variables of the current application, or null if no application is current
   */
  static Variables current() {
    IApplication app = IApplication.current();
    if (app == null) {
      return null;
    }
    return of(app);
  }
}
