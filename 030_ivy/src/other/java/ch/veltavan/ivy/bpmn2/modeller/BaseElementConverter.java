/*
 * Converts the BPMN model into ZFields of the target module in two phases: first nodes (flow
 * nodes, text annotations, data object references), each recorded in a map from BPMN element to
 * ZField, then edges (sequence flows, message flows, associations, activities' data associations),
 * whose EdgeEnvironment receives that map. An element whose conversion throws is logged at WARN
 * and skipped, so the rest still convert. The static apply* helpers copy a BPMN element's id or
 * description onto an already converted field.
 */
package ch.veltavan.ivy.bpmn2.modeller;

import ch.veltavan.ivy.bpmn2.EmfUtil;
import ch.veltavan.ivy.bpmn2.modeller.edge.EdgeConverter;
import ch.veltavan.ivy.bpmn2.modeller.node.BicPropertyAccessor;
import ch.veltavan.ivy.bpmn2.modeller.node.NodeConverter;
import ch.veltavan.ivy.components.ZField;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.eclipse.bpmn2.Activity;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.DataObjectReference;
import org.eclipse.bpmn2.FlowElement;
import org.eclipse.bpmn2.FlowNode;
import org.eclipse.bpmn2.SequenceFlow;
import org.eclipse.bpmn2.TextAnnotation;

/**
 * Converts all {@link BaseElement}s to their Nodes or Edges.<br>
 * Core class for node and edge extraction.
 */
public class BaseElementConverter {

  private final ConverterEnvironment env;
  /**
   * Set at the start of convertProcessElements; the flow-node, data-object, sequence-flow and
   * data-association steps filter this list by type.
   */
  private List<FlowElement> flowElements;
  /**
   * Filled only in the node phase; a node whose conversion throws gets no entry.
   */
  private Map<BaseElement, ZField> nodeElementToZField = new HashMap<BaseElement, ZField>(); // bpmn BaseElement -> mod ZField
  private EdgeConverter.EdgeEnvironment edgeEnvironment;

  BaseElementConverter(ConverterEnvironment converterEnvironment) {
    this.env = converterEnvironment;
  }

  void convertProcessElements() {
    flowElements = env.getBpmnModel().getFlowElements();
    convertFlowNodes();
    convertTextAnnotations();
    convertDataObjectReferences();
    // Built only after all three node steps so the map it receives holds every converted node;
    // edge steps run before this would pass a null environment.
    edgeEnvironment = new EdgeConverter.EdgeEnvironment(env, nodeElementToZField);
    convertSequenceFlows();
    convertMessageFlows();
    convertAnnotationAssociations();
    convertDataAssociations();
  }

  private void convertFlowNodes() {
    List<FlowNode> flowNodes = EmfUtil.findElementsByType(flowElements, FlowNode.class);
    for (FlowNode flowNode : flowNodes) {
      convertNode(flowNode);
    }
  }

  private void convertTextAnnotations() {
    for (TextAnnotation textAnnotation : env.getBpmnModel().getAnnotations()) {
      convertNode(textAnnotation);
    }
  }

  private void convertDataObjectReferences() {
    for (DataObjectReference dataObjectRef : EmfUtil.findElementsByType(flowElements, DataObjectReference.class)) {
      convertNode(dataObjectRef);
    }
  }

  private void convertNode(BaseElement node) {
    try {
      NodeConverter converter = NodeConverter.getConverterFor(node, env);
      ZField field = converter.convert(node, env);
      nodeElementToZField.put(node, field);
    }
    catch (Exception ex) {
      // Logging at WARN makes env.hasLogWarnings() return true afterwards, which is how callers
      // learn that elements were skipped.
      env.log(Level.WARN, "Skipping conversion of Node '" + node + "'.", ex);
    }
  }

  // ----- Edge conversion -----

  private void convertSequenceFlows() {
    convertEdges(EmfUtil.findElementsByType(flowElements, SequenceFlow.class));
  }

  private void convertMessageFlows() {
    convertEdges(env.getBpmnModel().getMessageFlows());
  }

  private void convertAnnotationAssociations() {
    convertEdges(env.getBpmnModel().getAssociations());
  }

  void convertDataAssociations() {
    // Activities are passed rather than association objects, so the EdgeConverter chosen for this
    // collection works from the activities themselves.
    convertEdges(EmfUtil.findElementsByType(flowElements, Activity.class));
  }

  private void convertEdges(Collection<? extends BaseElement> convertables) {
    // One converter serves every element of the collection; when none is returned, nothing in the
    // collection is converted.
    EdgeConverter converter = EdgeConverter.getConverter(convertables);
    if (converter == null) {
      return;
    }

    for (BaseElement convertable : convertables) {
      try {
        converter.convert(convertable, edgeEnvironment);
      }
      catch (Exception ex) {
        env.log(Level.WARN, "Skipping conversion of Edge '" + convertable + "'.", ex);
      }
    }
  }

  // ----- apply* -----

  /**
   * Apply Id value of bpmn-Element to mod-Field
   * 
   * @param bpmnElement
   * @param convertedField
   * @param env
   */
  public static void applyBpmnId(BaseElement bpmnElement, ZField convertedField, ConverterEnvironment env) {
    // A null field makes this a no-op.
    if (convertedField == null) {
      return;
    }
    String bpmnId = bpmnElement.getId();
    convertedField.getXMLAccessObject().setBpmnId(bpmnId, env.getZFacade());
  }

  /**
   * Apply DOC value of bpmn-Element to mod-Field
   * 
   * @param element
   * @param convertedField
   * @param env
   */
  public static void applyDescription(BaseElement element, ZField convertedField, ConverterEnvironment env) {
    if (convertedField == null) {
      return;
    }
    String htmlDescription = BicPropertyAccessor.findDescription(element);
    // Elements without a description leave the field untouched; otherwise the HTML goes through
    // getPlainText before being stored.
    if (htmlDescription == null) {
      return;
    }

    String plainText = HtmlToPrettyRawStringConverter.getPlainText(htmlDescription);
    convertedField.getXMLAccessObject().setDescription(plainText, env.getZFacade());
  }
}
