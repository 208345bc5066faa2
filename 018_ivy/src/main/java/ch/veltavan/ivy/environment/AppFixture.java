package ch.veltavan.ivy.environment;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IUser;

import java.util.List;

/**
 * This object can be used in Ivy tests to influence the application fixture.
 * 
 * <p>
 * The fixture is defined via its 'IvyTest' annotation:
 * <pre>
 * {@code @IvyTest}
 * public class MyTest {
 *   ...
 * }
 * </pre>
 */
@PublicAPI
public interface AppFixture {

  /**
   * Adds/Changes the value of a global Ivy variable
   * 
   * @param name variable name
   * @param value the new variable value
   */
  @PublicAPI
  void var(String name, String value);

  /**
   * Adds a configuration value.
   * If the key already exists, the value is overwritten by the new value.
   * 
   * @param key
   * @param value
   * @see #config(String, List)
   */
  @PublicAPI
  void config(String key, String value);

  /**
   * Adds a configuration value.
   * If the key already exists, the value(s) are overwritten by the new value(s).
   * 
   * @param key
   * @param value
   * @see #config(String, String)
   */
  @PublicAPI
  void config(String key, List<String> value);

  /**
   * Logs in the user via the API of the SecurityContext
   * 
   * @param user user
   * @see #loginUser(String)
   */
  @PublicAPI
  void loginUser(IUser user);

  /**
   * Logs in the user via the API of the SecurityContext
   * 
   * @param userName username
   * @see #loginUser(IUser)
   */
  @PublicAPI
  void loginUser(String userName);
}
