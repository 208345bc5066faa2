/*
 * Fills an ivy process from the contents of one or more BPMN processes. BpmConvertables sorts the
 * BPMN elements into buckets, and convert processes them in a fixed order: nodes, boundary events
 * and annotations first, then sequence flows and associations, then the contents of embedded
 * sub-processes. Two pieces of state tie the steps together. The bpmnToIvyNodes map lets later
 * steps find the ivy node made for a BPMN element. The delta offset shifts the coordinates of
 * sub-process children so that they are relative to their container.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.TypeFactory.IvyFactoryContext;
import ch.veltavan.ivy.bpmn2.ivy.util.AutoLineBreaker;
import ch.veltavan.ivy.bpmn2.ivy.util.BoundsConverter;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmId;
import ch.veltavan.ivy.bpmn2.ivy.util.Copy;
import ch.veltavan.ivy.bpmn2.ivy.util.GraphicsCalculator;
import ch.veltavan.ivy.bpmn2.ivy.util.WaypointConverter;
import ch.veltavan.ivy.components.visual.ZFTransparencyCommand;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Label;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.service.ConnectionCreatorService;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.bpmn2.Artifact;
import org.eclipse.bpmn2.Association;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.BoundaryEvent;
import org.eclipse.bpmn2.FlowElement;
import org.eclipse.bpmn2.FlowNode;
import org.eclipse.bpmn2.SequenceFlow;
import org.eclipse.bpmn2.SubProcess;
import org.eclipse.bpmn2.TextAnnotation;
import org.eclipse.bpmn2.di.BPMNEdge;
import org.eclipse.bpmn2.di.BPMNShape;

public class BpmProcessContentConverter {

  private static final Logger LOGGER = Logger.getLogger(BpmProcessContentConverter.class);
  private final IvyBpmnProcessModel bpmn2Wrapper;
  private final ch.veltavan.ivy.process.model.Process rootProcess;
  /**
   * Shared with TypeFactory through IvyFactoryContext; read back when connecting flows and when
   * expanding sub-processes, so those steps must run after the nodes.
   */
  private final Map<BaseElement, NodeElement> bpmnToIvyNodes = new HashMap<>();
  /**
   * Zero at top level; while a sub-process's children are converted it holds the negated top-left
   * of that sub-process. For example, a sub-process at (200,100) and a child at (250,140) give an
   * ivy child at (50,40).
   */
  private PositionDelta delta = new PositionDelta(0, 0);

  private PreferredTypeMappings preferredMappings;

  public BpmProcessContentConverter(IvyBpmnProcessModel bpmn2Wrapper,
      ch.veltavan.ivy.process.model.Process process, PreferredTypeMappings preferredMappings) {
    this.bpmn2Wrapper = bpmn2Wrapper;
    this.rootProcess = process;
    this.preferredMappings = preferredMappings;
  }

  /**
   * convert bpm to ivy process content
   */
  public void convert() {
    // All BPMN processes are merged into the one root ivy process.
    BpmConvertables convertables = new BpmConvertables(bpmn2Wrapper.getProcesses());
    convert(convertables, rootProcess);
  }

  /**
   * Flows and associations come after every node so that createConnector finds both endpoints in
   * the map. Sub-processes come last; by then they are already nodes, and this step only fills
   * their insides.
   */
  private void convert(BpmConvertables convertable, ch.veltavan.ivy.process.model.BaseProcess target) {
    for (FlowNode node : convertable.nodes) {
      convertNode(node, target);
    }
    for (BoundaryEvent boundary : convertable.boundaries) {
      convertNode(boundary, target);
    }
    for (TextAnnotation annotation : convertable.annotations) {
      // The annotation text becomes the ivy node's name.
      NodeElement text = convertNode(annotation, target);
      text.setName(annotation.getText());
    }
    for (SequenceFlow sequenceFlow : convertable.sequenceFlows) {
      convertSequenceFlow(sequenceFlow);
    }
    for (Association association : convertable.associations) {
      convertAssociationFlow(association);
    }
    for (SubProcess embeddedSub : convertable.embeddedSubs) {
      convertSubProcess(embeddedSub);
    }
  }

  private void convertSubProcess(SubProcess embeddedSub) {
    NodeElement ivyNode = this.bpmnToIvyNodes.get(embeddedSub);
    // If the factory did not produce an EmbeddedProcessElement, the children of the sub-process
    // are not converted.
    if (ivyNode instanceof EmbeddedProcessElement) {
      EmbeddedProcessElement embedee = (EmbeddedProcessElement)ivyNode;
      try {
        // The ivy shape's corner is used only when the BPMN diagram has no shape for the
        // sub-process.
        Position offset = embedee.getShape().getBounds().getTopLeft();
        BPMNShape subShape = bpmn2Wrapper.find().shapeFor(embeddedSub);
        if (subShape != null) {
          offset = BoundsConverter.toIvyBounds(subShape.getBounds()).getTopLeft();
        }
        delta = new PositionDelta(-offset.getX(), -offset.getY());
        // The embedded diagram is sized to match the sub-process shape.
        embedee.getEmbeddedProcess().getDiagram().layout().setSize(embedee.getShape().getBounds().getSize());
        // The root process must be a ProcessZ, otherwise this cast throws.
        new ZFTransparencyCommand(embedee.getLegacyAPI().getZObject().getField(), 1, ((ProcessZ) rootProcess).internal().getZFacade()).execute();
        convert(new BpmConvertables(embeddedSub), embedee.getEmbeddedProcess());
      } finally {
        delta = new PositionDelta(0, 0);
      }
    }
  }

  /**
   * Each element gets a new factory context that adds its node to the given target process.
   */
  private NodeElement convertNode(BaseElement bpmElement, ch.veltavan.ivy.process.model.BaseProcess target) {
    NodeElement ivyNode = TypeFactory.createIvyType(bpmElement,
        new IvyFactoryContext(target.add(), bpmnToIvyNodes, bpmn2Wrapper.getErrors(), preferredMappings));
    if (bpmElement instanceof FlowNode) {
      FlowNode bpmNode = (FlowNode)bpmElement;
      Copy.notBlank(bpmNode.getName(), name -> ivyNode.setName(name));
      Copy.Description.toIvy(bpmNode, ivyNode);
      Copy.NameStyle.toIvy(bpmNode, ivyNode);
    }
    Copy.ProprietaryAttributs.toIvy(bpmElement, ivyNode);
    setDiagramPosition(bpmElement, ivyNode);
    return ivyNode;
  }

  /**
   * Elements without a BPMN shape keep the ivy node's default placement.
   */
  private void setDiagramPosition(BaseElement node, NodeElement ivyNode) {
    BPMNShape bpmnShape = bpmn2Wrapper.find().shapeFor(node);
    if (bpmnShape != null) {
      Bounds ivyBounds = BoundsConverter.toIvyBounds(bpmnShape.getBounds()).shift(delta);

      DiagramShape ivyShape = ivyNode.getShape();
      ivyShape.redefine(ivyBounds);
      Copy.Label.toIvy(bpmnShape.getLabel(), ivyShape.getLabel());

      // Automatic wrapping and label placement happen only when BPMN supplies no label bounds.
      boolean noLabelPositionInfo = bpmnShape.getLabel() == null || bpmnShape.getLabel().getBounds() == null;
      if (noLabelPositionInfo) {
        breakLongLabelLines(ivyShape);
        autoPositionLabel(ivyShape, node instanceof SubProcess);
      }
    }
  }

  private static void breakLongLabelLines(DiagramShape ivyShape) {
    Label ivyLabel = ivyShape.getLabel();
    // Wraps the label text to the width of the shape.
    String wrappedText = new AutoLineBreaker(ivyLabel.getText(), ivyShape.getBounds().getWidth()).fitToMaxLineLength();
    ivyLabel.setText(wrappedText);
  }

  /**
   * Integer division centers the text. For a 100x60 activity with 40x12 text, the offsets are x=30
   * and y=24. An activity's x offset is kept at 3 or more. Other shapes move the label's top to
   * the bottom edge of the shape, and sub-processes move it to the top edge; their x offset can go
   * negative when the text is wider than the shape.
   */
  private static void autoPositionLabel(DiagramShape ivyShape, boolean isSubProcess) {
    Label ivyLabel = ivyShape.getLabel();
    Size textSize = GraphicsCalculator.calculateStringBounds(ivyLabel.getText());
    int minimalBorderDistance = 3;
    int xDistance = (ivyShape.getBounds().getWidth() - textSize.getWidth()) / 2;
    boolean isActivity = ivyShape.getElement() instanceof Activity;
    if (isActivity) {
      xDistance = Math.max(minimalBorderDistance, xDistance);
    }
    int yDistance = (ivyShape.getBounds().getHeight() - textSize.getHeight()) /2;
    Position newPosition = ivyShape.getBounds().getTopLeft().shiftX(xDistance).shiftY(Math.max(minimalBorderDistance, yDistance));
    if (!isActivity) {
      newPosition = newPosition.moveToY(ivyShape.getBounds().getBottomY()); // gateway, start, end...
    }
    if (isSubProcess) {
      newPosition = newPosition.moveToY(ivyShape.getBounds().getTopY());
    }
    ivyLabel.setTopLeftPosition(newPosition);
  }

  /**
   * A null connector means creation failed and was already logged, so nothing further is copied.
   */
  private void convertSequenceFlow(SequenceFlow bpmFlow) {
    Connector connector = createConnector(bpmFlow.getId(), bpmFlow.getSourceRef(), bpmFlow.getTargetRef());
    if (connector == null) {
      return;
    }

    Copy.notBlank(bpmFlow.getName(), name -> connector.setName(name));
    Copy.Description.toIvy(bpmFlow, connector);
    Copy.ProprietaryAttributs.toIvy(bpmFlow, connector);

    BPMNEdge bpmEdge = bpmn2Wrapper.find().edgeFor(bpmFlow);
    if (bpmEdge != null) {
      // The waypoints are shifted by the same delta as the nodes, so edges inside a sub-process
      // stay aligned with its children.
      WaypointConverter.copyWaypoints(bpmEdge, connector, delta);
    }
  }

  private void convertAssociationFlow(Association association) {
    Connector connector = createConnector(association.getId(), association.getSourceRef(), association.getTargetRef());
    // When the first direction is rejected, creation is retried with source and target swapped; if
    // both fail, the association is dropped.
    if (connector == null) {
      connector = createConnector(association.getId(), association.getTargetRef(), association.getSourceRef());
      if (connector == null) {
        return;
      }
    }
    BPMNEdge bpmEdge = bpmn2Wrapper.find().edgeFor(association);
    if (bpmEdge != null) {
      WaypointConverter.copyWaypoints(bpmEdge, connector, delta);
    }
  }

  /**
   * Any IllegalArgumentException raised while the connection is built is logged and turned into
   * null. The BPMN id is reused only when BpmId accepts it as a pid.
   */
  private Connector createConnector(String connectorId, BaseElement source, BaseElement target) {
    try {
      ConnectionCreatorService connectionCreator = rootProcess.connections().add()
          .from(bpmnToIvyNodes.get(source))
          .to(bpmnToIvyNodes.get(target));
      new BpmId(connectorId).applyIfPid(id -> connectionCreator.withId(id));
      return connectionCreator.create();
    }
    catch (IllegalArgumentException ex) {
      LOGGER.warn("Failed to create connection with id "+connectorId, ex);
      return null;
    }
  }

  /**
   * Buckets of BPMN elements, filled from whole processes or from a single sub-process.
   */
  private static class BpmConvertables {
    private List<FlowNode> nodes = new ArrayList<>();
    private List<SequenceFlow> sequenceFlows = new ArrayList<>();
    private List<BoundaryEvent> boundaries = new ArrayList<>();
    private List<SubProcess> embeddedSubs = new ArrayList<>();
    private List<TextAnnotation> annotations = new ArrayList<>();
    private List<Association> associations = new ArrayList<>();

    public BpmConvertables(List<org.eclipse.bpmn2.Process> bpmProcesses) {
      for (org.eclipse.bpmn2.Process bpmProcess : bpmProcesses) {
        readFlowElements(bpmProcess.getFlowElements());
        readArtifacts(bpmProcess.getArtifacts());
      }
    }

    public BpmConvertables(SubProcess process) {
      readFlowElements(process.getFlowElements());
      readArtifacts(process.getArtifacts());
    }

    /**
     * BoundaryEvent is a FlowNode, so it is tested first to keep boundaries out of the node list.
     * A SubProcess lands in both nodes and embeddedSubs. Other flow elements are ignored.
     */
    private void readFlowElements(List<FlowElement> elements) {
      for (FlowElement flowElement : elements) {
        if (flowElement instanceof SequenceFlow) {
          sequenceFlows.add((SequenceFlow)flowElement);
        } else if (flowElement instanceof BoundaryEvent) {
          boundaries.add((BoundaryEvent)flowElement);
        } else if (flowElement instanceof FlowNode) {
          nodes.add((FlowNode)flowElement);
          if (flowElement instanceof SubProcess) {
            embeddedSubs.add((SubProcess)flowElement);
          }
        }
      }
    }

    /**
     * Only text annotations and associations are kept; other artifacts are skipped.
     */
    private void readArtifacts(List<Artifact> artifacts) {
      for (Artifact artifact : artifacts) {
        if (artifact instanceof TextAnnotation) {
          annotations.add((TextAnnotation)artifact);
        } else if (artifact instanceof Association) {
          associations.add((Association)artifact);
        }
      }
    }
  }
}
