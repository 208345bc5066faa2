package ch.veltavan.ivy.process.program.exec;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.util.List;

/**
 * Read-only view of one element's configuration at run time. Values are always strings with macros
 * already expanded, so numbers or booleans must be parsed by the caller, and parse errors handled
 * there.
 */
@ExtensionAPI
@Experimental
public interface ProgramConfig {

  /**
   * Returns configuration value with given dot-separated path if existing.
   *
   * <p>All configuration is strings so the values are parsed when needed.
   * <p>All included macros in the value are already expanded using {@link ScriptingService}.
   * Complex Java types can be loaded using the {@link ScriptingService} executeExpression.
   * @param keyPath dot-separated path to the configuration
   * @return value
   */
  String get(String keyPath);

  /**
   * Returns all configuration values with the same dot-separated keyPath with index values (1 based).
   *
   * <p>This method is a convenience to allow managing a list of configuration values without an array structure.
   * <p>There is no need to use this method if you have an array structure.
   * @param keyPath dot-separated path to the configuration
   * @return list of values
   */
  List<String> getList(String keyPath);

}
