package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.service.ConnectionService;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.NodeRemoveService;

import java.util.List;

/**
 * A process that holds elements: either a root Process or an EmbeddedProcess. Reading, searching,
 * adding, removing and connecting elements all go through the accessors below.
 */
public interface BaseProcess extends BaseElement
{
  /**
   * Get process elements in this process.
   */
  List<ProcessElement> getProcessElements();
  
  /**
   * Get sequence flows in this process.
   */
  List<SequenceFlow> getSequenceFlows();
  
  /**
   * Embedded processes in this process.
   */
  List<EmbeddedProcessElement> getProcessComposites();
  
  List<BaseElement> getElements();
  
  Diagram getDiagram();
  
  /**
   * Search elements in this process.
   */
  By<BaseElement> search();
  
  /**
   * Add new elements to this process.
   */
  NodeCreatorService add();
  
  /**
   * Remove elements from this process.
   */
  NodeRemoveService remove();
  
  /**
   * Manipulate the connections in this process.
   */
  ConnectionService connections();
}
