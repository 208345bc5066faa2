package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.element.Documented;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.service.ConnectionService;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.NodeRemoveService;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Process models all elements on an events, steps and gateway level.
 * It provides services to add new elements to the process or to explore existing elements.
 * 
 * Major components are the {@link Diagram} and a collection of {@link ProcessElement elements}. 
 */
public interface Process extends BaseElement, Documented {

  /**
   * Fully qualified name of this process as a ProcessName value. It is distinct from the plain
   * name inherited from BaseElement, which the connector name filters compare for elements.
   * Changes to the element set go through add(), remove() and connections(). The Diagram holds
   * only the graphical side of the same elements.
   */
  public ProcessName getFullQualifiedName();
  
  /**
   * container project of this process
   * @return container project of this process
   */
  public IProject getProject();

  /**
   * java data class
   * @return java data class
   */
  public QualifiedType getDataType();

  /**
   * @param dataClass - {@link QualifiedType} with ID as the class name, simple or fully qualified
   */
  public void setDataType(QualifiedType dataClass);
  
  /**
   * All non connector elements of this process.
   * @return non connector elements
   */
  public List<ProcessElement> getProcessElements();

  /**
   * All connect elements of this process
   * @return connect elements
   */
  public List<SequenceFlow> getSequenceFlows();
  
  /**
   * All embedded processes
   * @return embedded processes
   */
  public List<EmbeddedProcessElement> getProcessComposites();

  /**
   * All elements of this process = connecters + nodes
   * @return all elements
   */
  public List<BaseElement> getElements();
  
  /**
   * @return graphical diagram information
   */
  public Diagram getDiagram();

  /**
   * {@link By} search filter
   * @return {@link By} 
   */
  By<BaseElement> search();

  /**
   * adds new elements to this process
   * @return creator API
   */
  NodeCreatorService add();

  /**
   * removes elements from this process
   * @return remove API
   */
  NodeRemoveService remove();
  
  /**
   * adds connections between elements to this process 
   * @return connection API
   */
  ConnectionService connections();
  
  /**
   * the {@link ProcessKind} of this process
   * @return {@link ProcessKind}
   */
  ProcessKind getKind();
  
  /**
   * Current {@link ProcessPermissions} of this process.
   * {@link #setPermissions(ProcessPermissions)} persists new permissions.
   * 
   * @return current {@link ProcessPermissions}
   */
  public ProcessPermissions getPermissions();

  /**
   * update current permissions of this process
   * @param permissions - new permissions
   */
  public void setPermissions(ProcessPermissions permissions);
  
}
