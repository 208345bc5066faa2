/*
 * Implements structural diagram operations on a process: wrapping selected shapes into a new
 * embedded subprocess, unwrapping an embedded subprocess into its parent, copying shapes into
 * another diagram, and resolving an embedded shape's inner diagram. Each mutating operation builds
 * a DiagramShapesOperatorUpdateServiceZ over the affected shapes. It hands that service a callback
 * that runs a Z command (coarsen, refine or generic copy) and returns the command's old-to-new
 * field map. The service uses this map to pair old elements with the newly created ones.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFGenericCopyCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.visual.embedded.ZFCoarsenCommand;
import ch.veltavan.ivy.components.visual.embedded.ZFRefineCommand;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramOperator;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.service.common.HierarchyNumbering;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DiagramOperatorZ implements DiagramOperator {

  /**
   * Process this operator works on. Wrap, unwrap and copy take their source ZClass or ZFacade from
   * it, and getEmbeddedDiagram searches in it.
   */
  private ProcessZ process;

  public DiagramOperatorZ(ProcessZ process) {
    this.process = process;
  }

  @Override
  public EmbeddedDiagramShape wrapSelection(Collection<DiagramShape> selection) {
    // An empty selection gives null without running any command.
    if (selection.isEmpty()) {
      return null;
    }
    // Process of the first selected shape; its Alternative elements are searched below.
    ProcessZ toProcess = (ProcessZ) selection.iterator().next().getDiagram().getProcess();
    // Filled by wrapImpl with the new embedded process. It stays empty until the callback runs, so
    // the update service gets a supplier that reads it lazily rather than a fixed value.
    AtomicReference<ProcessZ> proc = new AtomicReference<>();
    List<DiagramShape> all = new ArrayList<>();
    all.addAll(selection);
    
    // Alternatives whose condition keys match a connector entering the selection are added to the
    // tracked shapes, so they take part in the update as well.
    List<DiagramShape> alternatives = 
        getRelatedAlternatives(selection, toProcess)
        .map(NodeElement::getShape)
        .toList();
    all.addAll(alternatives);

    var updateServiceZ = new DiagramShapesOperatorUpdateServiceZ(()-> proc.get(), all);
    updateServiceZ.executeWithUpdate(
        ()-> wrapImpl(selection, proc),
        false);
    
    // Once executeWithUpdate has returned, proc holds the process created by wrapImpl, and its
    // embedding element's shape is the result.
    EmbeddedProcess embed = (EmbeddedProcess) proc.get();
    return embed.getEmbeddedProcessElement().getShape();
  }

  private Stream<Alternative> getRelatedAlternatives(Collection<DiagramShape> selection, ProcessZ toProcess) {
    List<Alternative> alts = toProcess.search().type(Alternative.class).find();
    List<String> wrapFields = connectorsToSelection(selection);
    return alts.stream().filter((alt)-> involved(wrapFields, alt));
  }

  /**
   * Field ids of the PIDs of every edge entering any selected shape, including edges between two
   * selected shapes. Duplicates are kept, since the list is only used for contains checks.
   */
  private static List<String> connectorsToSelection(Collection<DiagramShape> selection) {
    return selection.stream()
      .flatMap(sh-> sh.edges().getIncoming().stream())
      .map(DiagramArtefact::getPid)
      .map(PID::getFieldIds)
      .toList();
  }

  /**
   * True when at least one condition key of the alternative equals one of the collected
   * incoming-edge field ids.
   */
  private static boolean involved(List<String> wrapFields, Alternative alt) {
    Set<String> conditionOutts = alt.getConditions().conditions().keySet();
    return
    conditionOutts.stream()
    .filter((c)->wrapFields.contains(c))
    .findAny()
    .isPresent();
  }
  
  /**
   * Runs a coarsen command on the selected shapes' fields and names the subprocess with
   * HierarchyNumbering's next "Sub" name. It then finds the subnode for the command's resulting
   * field and wraps it as an EmbeddedProcessElement. Its embedded process is published through
   * proc, and the command's old-to-new field map is returned for the update service.
   */
  private Map<ZField, ZField> wrapImpl(Collection<DiagramShape> selection, AtomicReference<ProcessZ> proc) {
    String subprocessName = HierarchyNumbering.getNextSubName("Sub", process);
    ZFacade zf = process.internal().getZFacade();
    ZFCoarsenCommand coarsenCommand = new ZFCoarsenCommand(LegacyAPI.of(process).getZClass(),
            ClassFinderAssistant.getInstance().subnetZClass,
            subprocessName,
            shapesToZFields(selection),
            zf,
            "in", "out");
    coarsenCommand.execute();
    ZObject createdSubprocessZ = LegacyAPI.of(process).getZObject().findSubnode(coarsenCommand.getField());
    EmbeddedProcessElement subprocess = ProcessElementFactory.create(createdSubprocessZ, EmbeddedProcessElement.class);
    proc.set((ProcessZ) subprocess.getEmbeddedProcess());
    return coarsenCommand.getOldToNewFields();
  }

  @Override
  public Collection<DiagramShape> unwrapEmbedded(EmbeddedDiagramShape embedded) {
    // The embedded shape's own diagram process serves as the target in which new fields are
    // resolved.
    ProcessZ toProcess = (ProcessZ) embedded.getDiagram().getProcess();
    List<DiagramShape> all = new ArrayList<>();
    all.add(embedded);
    // Alternatives that feed the embedded element through an incoming connector are tracked with
    // it, so they are updated along with it.
    List<DiagramShape> alts = 
        embedded.getElement().getIncoming().stream()
        .map(Connector::getSource)
        .filter(Alternative.class::isInstance)
        .map(Alternative.class::cast)
        .map(NodeElement::getShape)
        .toList();
    all.addAll(alts);
    var updateServiceZ = new DiagramShapesOperatorUpdateServiceZ(()-> toProcess, all);
    var newShapes = updateServiceZ.executeWithUpdate(()-> unwrapImpl(embedded), false);
    return newShapes;
  }

  /**
   * Runs a refine command on the embedded element's field within the ZClass of its parent process,
   * passing the field's current visual position, and returns the command's old-to-new field map.
   */
  private Map<ZField, ZField> unwrapImpl(EmbeddedDiagramShape embedded) {
    ZObject parentOfSub = LegacyAPI.of(embedded.getDiagram().getProcess()).getZObject();
    ZField zField = LegacyAPI.of(embedded.getElement()).getZObject().getField();
    ZFacade zf = process.internal().getZFacade();

    ZFRefineCommand cmd = new ZFRefineCommand(parentOfSub.getZClass(), zField, zf, zField.getVisualAttr().position());
    cmd.execute();
    return cmd.getOldToNewFields();
  }

  /**
   * Maps each shape to the ZField of its element's Z object, keeping input order.
   */
  private List<ZField> shapesToZFields(Collection<DiagramShape> shapes) {
    return shapes.stream()
            .map(shape -> LegacyAPI.of(shape.getElement()).getZObject().getField())
            .collect(Collectors.toList());
  }

  /**
   * Maps each edge to the ZField of its connector's Z object, keeping input order.
   */
  private List<ZField> edgesToZFields(Collection<DiagramEdge> edges) {
    return edges.stream()
            .map(edge -> LegacyAPI.of(edge.getConnector()).getZObject().getField())
            .collect(Collectors.toList());
  }

  @Override
  public Diagram getEmbeddedDiagram(EmbeddedDiagramShape shape) {
    // Looks the element up by the shape's PID within this operator's process, restricted to
    // EmbeddedProcessElement, and wraps its embedded process in a new DiagramZ.
    EmbeddedProcessElement embeddedElement =
            process.search().pid(shape.getPid()).type(EmbeddedProcessElement.class).findOne();
    return toDiagram(embeddedElement);
  }

  private static Diagram toDiagram(EmbeddedProcessElement embeddedElement) {
    return new DiagramZ((ProcessZ) embeddedElement.getEmbeddedProcess());
  }

  @Override
  public Collection<DiagramShape> paste(Collection<DiagramShape> shapes, Diagram toDiagram) {
    // paste and copyPreservative differ only in the flag passed on as the update service's light
    // mode: false here, true for copyPreservative.
    return copy(shapes, toDiagram, false);
  }

  @Override
  public Collection<DiagramShape> copyPreservative(Collection<DiagramShape> shapes, Diagram toDiagram) {
    return copy(shapes, toDiagram, true);
  }
  
  private Collection<DiagramShape> copy(Collection<DiagramShape> shapes, Diagram toDiagram, boolean preservative) {
    ProcessZ toProcess = (ProcessZ) toDiagram.getProcess();
    var updateServiceZ = new DiagramShapesOperatorUpdateServiceZ(() -> toProcess, shapes);
    Collection<DiagramShape> newShapes = updateServiceZ.executeWithUpdate(
            () -> copy(shapes, toProcess),
            preservative);
    return newShapes;
  }

  /**
   * Copies the selected shapes' fields together with the fields of connectors whose ends are both
   * selected. The copy goes from this operator's process ZClass into the target's ZClass, using
   * the target's facade.
   */
  private Map<ZField, ZField> copy(Collection<DiagramShape> shapes, ProcessZ toProcess) {
    // Copied into a new ArrayList so the connector fields can be appended.
    Collection<ZField> fieldsToCopy = new ArrayList<>(shapesToZFields(shapes));
    Collection<DiagramEdge> edgesToCopy = getEdgesToCopy(shapes);
    fieldsToCopy.addAll(edgesToZFields(edgesToCopy));

    ZClass source = LegacyAPI.of(process).getZClass();
    ZClass target = LegacyAPI.of(toProcess).getZClass();
    ZFacade zFacade = toProcess.internal().getZFacade();
    ZFGenericCopyCommand copyCommand = new ZFGenericCopyCommand(fieldsToCopy, source, target, zFacade);
    copyCommand.execute();
    return copyCommand.getOldToNewFields();
  }

  /**
   * Collects only edges with both ends inside the selection; edges to or from unselected shapes
   * are dropped. An edge from A to B with both selected is met as B's incoming and A's outgoing
   * edge, and the set keeps one copy.
   */
  private Set<DiagramEdge> getEdgesToCopy(Collection<DiagramShape> selection) {
    Set<DiagramEdge> edgesToCopy = new HashSet<>();
    for (DiagramShape diagramShape : selection) {
      List<DiagramEdge> incomingEdges = diagramShape.edges().getIncoming();
      for (DiagramEdge incomingEdge : incomingEdges) {
        if (selection.contains(incomingEdge.getSource())) {
          edgesToCopy.add(incomingEdge);
        }
      }
      List<DiagramEdge> outgoingEdges = diagramShape.edges().getOutgoing();
      for (DiagramEdge outgoingEdge : outgoingEdges) {
        if (selection.contains(outgoingEdge.getTarget())) {
          edgesToCopy.add(outgoingEdge);
        }
      }
    }
    return edgesToCopy;
  }

}
