/*
 * Wraps a legacy process ZObject as the root of a process model. Each process carries a
 * ProcessEnvironmentZ that supplies the attribute repository, ZFacade, path and module, and
 * elements below it reach that environment through getRootProcess().internal(). The process data
 * type and documents live on the ZClass prototype field. Child elements are built from the legacy
 * subnodes plus lanes, which are derived from the prototype's swimlane XML. Search, diagram and
 * the add, remove and connection services are new objects created per call over this process.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.acl.diagram.DiagramZ;
import ch.veltavan.ivy.process.acl.lane.LaneZ;
import ch.veltavan.ivy.process.acl.service.ConnectionServiceZ;
import ch.veltavan.ivy.process.acl.service.NodeCreatorServiceZ;
import ch.veltavan.ivy.process.acl.service.NodeRemoveServiceZ;
import ch.veltavan.ivy.process.acl.value.DocumentsConverter;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.search.ProcessElementFinder;
import ch.veltavan.ivy.process.model.service.ConnectionService;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.NodeRemoveService;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.zimpl.MemoryProcessCreatorZ;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.ivy.process.store.ElementAttrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

@SuppressWarnings("restriction")
public class ProcessZ extends BaseElementZ implements ch.veltavan.ivy.process.model.Process {

  /**
   * Null until the end of the constructor. BaseElementZ suppliers that reach internal() must
   * therefore not run during super construction.
   */
  private ProcessEnvironmentZ internalEnvironment;

  public ProcessZ(ZObject processZObject) {
    super(processZObject);
    MemoryProcessFactory.addInMemoryHints(this);
    // Keeps an environment already assigned during the calls above, such as through
    // setInMemoryEnvironment. Otherwise it falls back to a default environment over this process.
    if (internalEnvironment == null) {
      this.internalEnvironment = new ProcessEnvironmentZ(this);
    }
  }

  /**
   * The process of the module that the environment holds, running in that in-memory environment.
   */
  public static ProcessZ createFromEnv(MemoryProcessFactory.MemoryProcessEnvironment env) {
    return (ProcessZ) new MemoryProcessCreatorZ().create(env);
  }

  public void setInMemoryEnvironment(MemoryProcessFactory.MemoryProcessEnvironment env) {
    API.checkParameterNotNull(env, "env");
    // Replaces the current environment. Repository reads made after this go to the in-memory
    // store, but records that elements have already cached stay as they were loaded.
    this.internalEnvironment = new MemoryProcessEnvironmentZ(env);
  }

  /**
   * The PID is the module identifier plus the prototype's field identifier. For the
   * "veltavan/system/cs" module the supernode's module is used instead, and that supernode must
   * exist.
   */
  @Override
  public PID getPid() {
    // For example, module "m/p" with field id "f" gives PID.of("m/p").createChild("f").
    String fieldId = getPrototype().getFieldIdentifier();
    String processGuid = legacyZObject.getModule().getIdentifier();
    if ("veltavan/system/cs".equals(processGuid)) {
      ZObject parent = legacyZObject.getSupernodeOrNull();
      return PID.of(parent.getModule().getIdentifier()).createChild(fieldId);
    }
    return PID.of(processGuid).createChild(fieldId);
  }

  @Override
  public String getName() {
    // Taken from the ZClass name rather than from the NAME aspect that BaseElementZ reads.
    return legacyZObject.getZClass().getName();
  }

  @Override
  public ProcessName getFullQualifiedName() {
    return new ProcessName(getName(), internal().getPath());
  }

  @Override
  public QualifiedType getDataType() {
    return new QualifiedType(findAspectfromPrototype(Aspects.B_TYPE));
  }

  @Override
  public void setDataType(QualifiedType newDataType) {
    API.checkParameterNotNull(newDataType, "newDataType");
    // Written both to the element's own attributes and to the prototype; getDataType reads only
    // the prototype copy.
    setAspect(Aspects.B_TYPE, newDataType.getName());
    setAspectOnPrototype(Aspects.B_TYPE, newDataType.getName());
  }

  protected final String findAspectfromPrototype(String aspect) {
    return new ZTextPortReader(getPrototype()).findAspect(aspect);
  }

  protected final void setAspectOnPrototype(String aspect, String newValue) {
    new ZTextPortWriter(getCurrentZFacade(), getPrototype()).setAspect(aspect, newValue);
  }

  @Override
  public List<Document> getDocuments() {
    // Documents here are the prototype's XML tools, converted each way, not the in-memory record
    // that node elements use.
    return DocumentsConverter.toDocs(getLegacyXmlPort().getTools());
  }

  @Override
  public void setDocuments(List<Document> docs) {
    getLegacyXmlPort().setTools(DocumentsConverter.toTools(docs), getCurrentZFacade());
  }

  @SuppressWarnings("unchecked")
  @Override
  protected ElementInfoAccess getLegacyXmlPort() {
    return getPrototype().getXMLAccessObject();
  }

  protected final ZField getPrototype() {
    return legacyZObject.getZClass().getPrototype();
  }

  @Override
  public List<ProcessElement> getProcessElements() {
    return getElementsInternal(ProcessElement.class);
  }

  @Override
  public List<SequenceFlow> getSequenceFlows() {
    return getElementsInternal(SequenceFlow.class);
  }

  @Override
  public List<EmbeddedProcessElement> getProcessComposites() {
    return getElementsInternal(EmbeddedProcessElement.class);
  }

  /**
   * The search covers a new snapshot of getElements(), so it includes lanes but not the contents
   * of nested processes.
   */
  private <T extends BaseElement> List<T> getElementsInternal(Class<T> typeToSearch) {
    return search().type(typeToSearch).find();
  }

  @Override
  public List<BaseElement> getElements() {
    List<BaseElement> elements = new ArrayList<>();
    for (ZObject childNode : legacyZObject.getSubnodes()) {
      BaseElement childElement = ProcessElementFactory.create(childNode);
      // The factory's result is checked for null, and any such subnode is left out.
      if (childElement != null) {
        elements.add(childElement);
      }
    }
    // Lanes are appended after all node elements.
    elements.addAll(getLanes());
    return elements;
  }

  private List<Lane> getLanes() {
    List<Lane> lanes = new ArrayList<>();
    ElementInfoAccess xml = getLegacyXmlPort();
    PID pool = null;
    // The loop length follows the sizes array while the types list is indexed in step, so the
    // types list must be at least as long. For example, types POOL, LANE_IN_POOL, LANE give l0
    // under the process PID, l1 under l0, and l2 under the process PID again. Any type other than
    // LANE_IN_POOL resets the current pool.
    for (int laneIndex = 0; laneIndex < xml.getSwimlaneSizes().length; laneIndex++) {
      String type = xml.getSwimlaneTypes().get(laneIndex);
      if (!Objects.equals("LANE_IN_POOL", type)) {
        pool = null;
      }
      PID lanePid = Optional.ofNullable(pool).orElse(getPid()).createChild("l" + laneIndex);
      if (Objects.equals("POOL", type)) {
        pool = lanePid;
      }
      // Each lane gets the repository record for its own derived PID.
      ElementAttrs attributes = internal().getAttributeRepo().read(lanePid);
      LaneZ lane = new LaneZ(lanePid, this.legacyZObject, laneIndex, attributes);
      lanes.add(lane);
    }
    return lanes;
  }

  @Override
  public Diagram getDiagram() {
    return new DiagramZ(this);
  }

  @Override
  public By<BaseElement> search() {
    return new By<>(new ProcessElementFinder(getElements()));
  }

  @Override
  public NodeCreatorService add() {
    return new NodeCreatorServiceZ(this);
  }

  @Override
  public NodeRemoveService remove() {
    return new NodeRemoveServiceZ(this);
  }

  @Override
  public ConnectionService connections() {
    // Unlike add() and remove(), this service is not bound to this process.
    return new ConnectionServiceZ();
  }

  public ProcessEnvironmentZ internal() {
    return internalEnvironment;
  }

  @Override
  public ProcessKind getKind() {
    return internal().getMod().getKind();
  }

  @Override
  public ProcessPermissions getPermissions() {
    // Reads the record for this process's PID on every call. The default depends on the kind from
    // the environment's module.
    return new ProcessPermissionsImpl(internal().getAttributeRepo().read(getPid()), getKind()).read();
  }

  @Override
  public void setPermissions(ProcessPermissions perms) {
    new ProcessPermissionsImpl(internal().getAttributeRepo().read(getPid()), getKind()).write(perms);
  }
}
