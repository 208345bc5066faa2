package ch.veltavan.ivy.process.element;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.components.ProcessKind;

import java.util.Set;

/**
 * A factory to provide new {@link ProcessElement}s
 */
@PublicAPI
public interface IExtensibleProcessElementFactory
{

  /**
   * Adds a new {@link RapidProcessInterface} {@link ProcessElement}, that should be activated for the
   * indicated {@link ProcessKind}s.
   * 
   * @param name The element name - must be a unique identifier!
   * @param displayName The display name
   * @param description Some description text for the user to know what the element does
   * @param activateForProcesses The {@link ProcessKind}s that should have the new element enabled
   */
  @PublicAPI
  void declareProgramInterfaceProcessElement(String name,
          String displayName,
          String description,
          ProcessKind... activateForProcesses);

  /**
   * Adds a new {@link RapidProcessInterface} {@link ProcessElement}, that should be activated for the
   * indicated {@link ProcessKind}s.
   * 
   * @param name The element name - must be a unique identifier!
   * @param displayName The display name
   * @param description Some description text for the user to know what the element does
   * @param activateForProcesses The {@link ProcessKind}s that should have the new element enabled
   */
  void declareProgramInterfaceProcessElement(String name, String displayName,
          String description, Set<ProcessKind> activateForProcesses,
          String iconName, String symbolName, String bpmnIconName, String bpmnDecoratorName);

  /**
   * Adds a new {@link StartEvent} {@link ProcessElement}, that should be activated for the indicated
   * {@link ProcessKind}s.
   * 
   * @param name The element name - must be a unique identifier!
   * @param displayName The display name
   * @param description Some description text for the user to know what the element does
   * @param activateForProcesses The {@link ProcessKind}s that should have the new element enabled
   */
  @PublicAPI
  void declareStartEventProcessElement(String name,
          String displayName,
          String description,
          ProcessKind... activateForProcesses);

  /**
   * Adds a new {@link IntermediateEvent} {@link ProcessElement}, that should be activated for the
   * indicated {@link ProcessKind}s.
   * 
   * @param name The element name - must be a unique identifier!
   * @param displayName The display name
   * @param description Some description text for the user to know what the element does
   * @param activateForProcesses The {@link ProcessKind}s that should have the new element enabled
   */
  @PublicAPI
  void declareIntermediateEventProcessElement(String name,
          String displayName,
          String description,
          ProcessKind... activateForProcesses);

  /**
   * Adds a new {@link UserInterface} {@link ProcessElement}, that should be activated for the indicated
   * {@link ProcessKind}s.
   * 
   * @param name The element name - must be a unique identifier!
   * @param displayName The display name
   * @param description Some description text for the user to know what the element does
   * @param activateForProcesses The {@link ProcessKind}s that should have the new element enabled
   */
  @PublicAPI
  void declareProgramUserInterfaceProcessElement(String name,
          String displayName,
          String description,
          ProcessKind... activateForProcesses);

  /**
   * Adds a new {@link CallAndWait} {@link ProcessElement}, that should be activated for the indicated
   * {@link ProcessKind}s.
   * 
   * @param name The element name - must be a unique identifier!
   * @param displayName The display name
   * @param description Some description text for the user to know what the element does
   * @param activateForProcesses The {@link ProcessKind}s that should have the new element enabled
   */
  @PublicAPI
  void declareCallAndWaitProcessElement(String name,
          String displayName,
          String description,
          ProcessKind... activateForProcesses);

}
