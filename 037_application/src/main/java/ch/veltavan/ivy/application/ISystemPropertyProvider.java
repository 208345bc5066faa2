package ch.veltavan.ivy.application;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.system.ISystemProperty;
import ch.veltavan.util.function.BooleanConsumer;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

/**
 * Provider for {@link ISystemProperty}
 */
@PublicAPI
public interface ISystemPropertyProvider
{
  /**
   * Gets all system properties relevant for this manager.
   * @return list of available {@link ISystemProperty}
   */
  @PublicAPI
  List<ISystemProperty> getSystemProps();

  /**
   * <p>
   * Gets a system property that is interesting for this manager by its name.
   * </p>
   * @param propName the name of the property.
   * @return the requested {@link ISystemProperty} or <literal>null</literal> if
   * the system property does not exist.
   * @see #getSystemProps()
   */
  @PublicAPI
  ISystemProperty getSystemProp(String propName);
  
  /**
   * Binds a system property (as boolean) for a specified rule.
   * @param propName
   * @param rule
   */
  void bindBooleanSystemProp(String propName, BooleanConsumer rule);
  
  /**
   * Binds a system property (as int) for a specified rule.
   * @param propName
   * @param rule
   */
  void bindIntSystemProp(String propName, IntConsumer rule);
  
  /**
   * Binds a system property (as long) for a specified rule.
   * @param propName
   * @param rule
   */
  void bindLongSystemProp(String propName, LongConsumer rule);
  
  /**
   * Binds a system property (as String) for a specified rule.
   * @param propName
   * @param rule
   */
  void bindStringSystemProp(String propName, Consumer<String> rule);
  
}
