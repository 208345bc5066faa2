package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.List;
import java.util.Map;

/**
 * An intermediate event element defines & configures all possible occurrences of an intermediate event inside ivy
 * workflow.
 */
@PublicAPI
public interface IIntermediateEventElement
{
  /**
   * Returns the Java class name of the intermediate event bean
   */
  @PublicAPI
  String getIntermediateEventBeanClassName();

  /**
   * Returns the configuration of this intermediate event.
   * 
   * @return a map of configuration parameters (applied with the properties from the configurator at deployment time).
   * @see IIntermediateEventProcessConfiguration configurator
   */
  @PublicAPI
  Map<String, String> getConfiguration();

  /**
   * Returns the process model version for this case. For all tasks of a case the same process model version be used.
   * Even if the primary version is changed.
   */
  @PublicAPI
  IWorkflowProcessModelVersion getProcessModelVersion();

  /**
   * The unique id of this element in the context of a process model
   */
  @PublicAPI
  String getProcessElementId();

  /**
   * The task start to which this event is connected to in the context of a case.
   */
  @PublicAPI
  ITaskStart getTaskStart();

  /**
   * Name of this event
   */
  @PublicAPI
  String getName();

  /**
   * Description of this event
   */
  @PublicAPI
  String getDescription();

  /**
   * The list of active events for this event element
   */
  @PublicAPI
  List<IIntermediateEvent> getIntermediateEvents();

  /**
   * Set the configuration of this intermediate event
   */
  void setConfiguration(Map<String, String> configuration);
  
}
