package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * Common interface for all process elements.
 */
public interface BaseElement 
{
  /**
   * The PID identifies the element. Name, BPMN id and description can be set, but the PID cannot.
   */
  PID getPid();

  String getName();
  void setName(String name);

  String getBpmnId();
  void setBpmnId(String bpmnId);
  
  String getDescription();
  void setDescription(String description);
  
  /**
   * returns the root process, also for elements that are located in embedded processes
   */
  Process getRootProcess();
  
  FormatService format();
  
}
