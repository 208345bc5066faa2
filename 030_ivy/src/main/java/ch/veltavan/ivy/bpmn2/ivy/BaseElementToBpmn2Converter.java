/*
 * Builds a BPMN model from an ivy process. The root container comes first, and then the process
 * elements are split into nodes and connectors. All nodes are converted before any connector,
 * because each connector finds its source and target by the raw pid that the node step set as the
 * BPMN id, and finds their shapes on the diagram plane. Each node gets a semantic element plus a
 * shape and a label on the plane. A connector that fails is logged and skipped, so the rest of the
 * model is still built.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import static ch.veltavan.ivy.bpmn2.ivy.util.BpmFactory.BPMN2;
import static ch.veltavan.ivy.bpmn2.ivy.util.BpmFactory.DIAGRAM;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.TypeFactory.BpmFactoryContext;
import ch.veltavan.ivy.bpmn2.ivy.util.BoundsConverter;
import ch.veltavan.ivy.bpmn2.ivy.util.Copy;
import ch.veltavan.ivy.bpmn2.ivy.util.WaypointConverter;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.bpmn2.Artifact;
import org.eclipse.bpmn2.FlowNode;
import org.eclipse.bpmn2.SequenceFlow;
import org.eclipse.bpmn2.TextAnnotation;
import org.eclipse.bpmn2.di.BPMNEdge;
import org.eclipse.bpmn2.di.BPMNLabel;
import org.eclipse.bpmn2.di.BPMNShape;

public class BaseElementToBpmn2Converter {

  private static final Logger LOGGER = Logger.getLogger(BaseElementToBpmn2Converter.class);

  public IvyBpmnProcessModel convert(ch.veltavan.ivy.process.model.Process ivyProcess) {
    IvyBpmnProcessModel bpmModel = ProcessRootContainerConverter.toBpmProcess(ivyProcess);
    converterProcessContent(ivyProcess, bpmModel);
    return bpmModel;
  }

  /**
   * A single pass sorts the elements, so nodes and connectors keep their original relative order;
   * elements that are neither kind are ignored.
   */
  private void converterProcessContent(ch.veltavan.ivy.process.model.Process ivyProcess, IvyBpmnProcessModel bpmModel) {
    List<NodeElement> nodes = new ArrayList<>();
    List<Connector> flows = new ArrayList<>();
    for (BaseElement element : ivyProcess.getElements()) {
      if (element instanceof NodeElement) {
        nodes.add((NodeElement)element);
      } else if (element instanceof Connector) {
        flows.add((Connector)element);
      }
    }
    convertNodes(bpmModel, nodes);
    convertConnectors(bpmModel, flows);
  }

  private static void convertNodes(IvyBpmnProcessModel bpmModel, List<NodeElement> nodes) {
    for (NodeElement ivyNode : nodes) {
      // Each node gets a fresh factory context bound to the same model.
      org.eclipse.bpmn2.BaseElement bpmNode = TypeFactory.createBpmType(ivyNode, new BpmFactoryContext(bpmModel));
      // This must run before the shape and label ids are built, since they reuse this id; for
      // example, pid "abc" gives "shape-abc" and "label-abc".
      updateIdNameAndDesc(ivyNode, bpmNode);
      // The FlowNode and Artifact checks are independent, so an element that is neither is not
      // added to the process but still gets a shape on the plane.
      if (bpmNode instanceof FlowNode) {
        bpmModel.getProcess().getFlowElements().add((FlowNode)bpmNode);
      }
      if (bpmNode instanceof Artifact) {
        bpmModel.getProcess().getArtifacts().add((Artifact)bpmNode);
      }
      // TextAnnotation is not a FlowNode, so updateIdNameAndDesc set no name; the ivy name becomes
      // the annotation text here instead.
      if (bpmNode instanceof TextAnnotation) {
        ((TextAnnotation)bpmNode).setText(ivyNode.getName());
      }

      DiagramShape ivyShape = ivyNode.getShape();
      BPMNShape bpmShape = toBpmShape(ivyShape);
      bpmShape.setId("shape-"+bpmNode.getId());
      bpmShape.setBpmnElement(bpmNode);
      bpmModel.getDiagram().getPlane().getPlaneElement().add(bpmShape);

      BPMNLabel bpmLabel = DIAGRAM.createBPMNLabel();
      bpmLabel.setId("label-"+bpmNode.getId());
      bpmShape.setLabel(bpmLabel);
      Copy.Label.toBpm(ivyShape.getLabel(), bpmLabel);
    }
  }

  /**
   * Only FlowNode targets receive a name, name style and description; a name style is copied only
   * together with a non-empty name. Other elements, such as the SequenceFlow built for connectors,
   * get only the id and the proprietary attributes.
   */
  private static void updateIdNameAndDesc(BaseElement ivyElement, org.eclipse.bpmn2.BaseElement bpmElement) {
    bpmElement.setId(ivyElement.getPid().getRawPid());
    String name = ivyElement.getName();
    if (bpmElement instanceof FlowNode) {
      FlowNode bpmNode = (FlowNode)bpmElement;
      if (StringUtils.isNotEmpty(name)) {
        bpmNode.setName(name);
        Copy.NameStyle.toBpm(ivyElement, bpmNode);
      }
      Copy.Description.toBpm(ivyElement, bpmNode);
    }
    Copy.ProprietaryAttributs.toBpm(ivyElement, bpmElement);
  }

  private static BPMNShape toBpmShape(DiagramShape ivyShape) {
    BPMNShape bpmShape = DIAGRAM.createBPMNShape();
    bpmShape.setBounds(BoundsConverter.toBpmBounds(ivyShape.getBounds()));
    return bpmShape;
  }

  /**
   * Each connector is converted inside its own try, so an exception is logged and the loop moves
   * on, leaving that flow out of the result.
   */
  private static void convertConnectors(IvyBpmnProcessModel bpmModel, List<Connector> flows) {
    for (Connector ivyFlow : flows) {
      try {
        convertConnector(bpmModel, ivyFlow);
      } catch(Exception ex) {
        LOGGER.error("Failed to convert connector '"+ivyFlow+"' to BPMN-XML.", ex);
      }
    }
  }

  private static void convertConnector(IvyBpmnProcessModel bpmModel, Connector ivyFlow) {
    SequenceFlow bpmFlow = BPMN2.createSequenceFlow();
    updateIdNameAndDesc(ivyFlow, bpmFlow);
    // The lookups depend on the nodes already carrying their raw pids as ids; an endpoint that is
    // not a FlowNode makes the cast throw, and convertConnectors catches that.
    FlowNode bpmSource = (FlowNode) bpmModel.findElementById(ivyFlow.getSource().getPid().getRawPid());
    FlowNode bpmTarget = (FlowNode) bpmModel.findElementById(ivyFlow.getTarget().getPid().getRawPid());
    bpmFlow.setSourceRef(bpmSource);
    bpmFlow.setTargetRef(bpmTarget);
    bpmModel.getProcess().getFlowElements().add(bpmFlow);

    BPMNEdge bpmEdge = DIAGRAM.createBPMNEdge();
    // The edge id is built from the connector's pid object as a string, not from its raw pid.
    bpmEdge.setId("edge-"+ivyFlow.getPid());
    bpmEdge.setBpmnElement(bpmFlow);
    // The shapes are looked up from the plane, where convertNodes has already added one shape per
    // node.
    BPMNShape bpmSrcShape = bpmModel.find().shapeFor(bpmFlow.getSourceRef());
    BPMNShape bpmTarShape = bpmModel.find().shapeFor(bpmFlow.getTargetRef());
    bpmEdge.setSourceElement(bpmSrcShape);
    bpmEdge.setTargetElement(bpmTarShape);
    bpmModel.getDiagram().getPlane().getPlaneElement().add(bpmEdge);
    WaypointConverter.copyWaypoints(ivyFlow, bpmEdge);
  }
}
