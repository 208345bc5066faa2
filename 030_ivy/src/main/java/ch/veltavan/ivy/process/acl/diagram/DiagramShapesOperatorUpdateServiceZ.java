/*
 * Runs a Z-level structural operation inside an ElementUpdateService pass and translates its
 * result from fields to model elements. Before the operation, each tracked element's ZField is
 * mapped to its PID. The operation's old-to-new ZField map is combined with that to give each old
 * PID its new NodeElement in the target process, and the old elements' attributes in the source
 * root process are copied onto the new ones. The target process is read from a supplier only after
 * the operation, so callers may supply a process the operation itself creates.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.service.common.BulkEditCollector;
import ch.veltavan.ivy.process.model.service.common.ElementUpdateContextImpl;
import ch.veltavan.ivy.process.model.service.update.ElementUpdateService;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.ivy.process.store.ElementAttrs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

class DiagramShapesOperatorUpdateServiceZ {

  /**
   * Node elements of the constructor's shapes, collected by BulkEditCollector; these are the
   * elements the update service tracks.
   */
  private Collection<NodeElement> elements;
  private Supplier<ProcessZ> targetProcess;

  public DiagramShapesOperatorUpdateServiceZ(Supplier<ProcessZ> targetProcess, Collection<DiagramShape> shapes) {
    this.targetProcess = targetProcess;
    this.elements = BulkEditCollector.getNodesOf(shapes);
  }

  public List<DiagramShape> executeWithUpdate(ZOperationExecutor executorZ, boolean light) {
    // Captured before the operation runs, from the elements' current fields and PIDs.
    Map<ZField, PID> oldZFieldToOldPid = getOldZFieldToOldPid(elements);

    // Empty when there are no elements, in which case attribute copying is skipped.
    Optional<ProcessZ> srcProcess = getSrcProcess();

    ElementUpdateService updateService = new ElementUpdateService(elements);
    Collection<NodeElement> newElements = updateService.executeWithUpdate(()-> {
      Map<ZField, ZField> oldToNewFields = executorZ.execute();
      // targetProcess is read here, after execute, which lets wrapSelection supply the process its
      // own callback creates.
      Map<PID, NodeElement> updateMap = updateMap(targetProcess.get(), oldZFieldToOldPid, oldToNewFields);
      srcProcess.ifPresent(src-> copyMemoryAttributes(src, updateMap));
      return new ElementUpdateContextImpl(updateMap, light);
    });
    
    // Each returned shape belongs to one new element reported by the update service.
    return toShapes(newElements);
  }

  /**
   * Root process of the first tracked element, used as the source for all of them.
   */
  private Optional<ProcessZ> getSrcProcess() {
    var it = elements.iterator();
    if(it.hasNext()) {
      var src = (ProcessZ) it.next().getRootProcess();
      return Optional.of(src);
    }
    return Optional.empty();
  }

  /**
   * For each old PID, reads its attributes from the source store and puts all of them into the
   * attributes of the matching new element, in the store of the target's root process.
   */
  private void copyMemoryAttributes(ProcessZ srcProcess, Map<PID, NodeElement> updateMap) {
    ElementAttributeStore srcAttrs = srcProcess.internal().getAttributeRepo();
    ElementAttributeStore targetAttrs = targetProcess.get().getRootProcess().internal().getAttributeRepo();
    updateMap.entrySet().forEach((entry)-> {
      ElementAttrs attrs = srcAttrs.read(entry.getKey());
      ElementAttrs newAttrs = targetAttrs.read(entry.getValue().getPid());
      newAttrs.putAll(attrs.asMap());
    });
  }

  private static Map<ZField, PID> getOldZFieldToOldPid(Collection<? extends NodeElement> elements) {
    // LinkedHashMap keeps element order. An element sharing a field with an earlier one replaces
    // that element's PID.
    Map<ZField, PID> oldZFieldToOldPid = new LinkedHashMap<>();
    for (NodeElement element : elements) {
      ZField field = LegacyAPI.of(element).getZObject().getField();
      oldZFieldToOldPid.put(field, element.getPid());
    }
    return oldZFieldToOldPid;
  }

  /**
   * Old fields without a tracked PID, such as connector fields added during copy, are skipped. The
   * search starts with the target process's Z object as the only root, and roots grow as
   * non-standard objects are found. A field not reachable in the first pass gets one retry: a
   * field inside an embedded subprocess met before the subprocess itself is found once that
   * subprocess has become a root. Fields still not found get no entry.
   */
  private static Map<PID, NodeElement> updateMap(ch.veltavan.ivy.process.model.Process toProcess,
          Map<ZField, PID> oldElementZFieldToPid, Map<ZField, ZField> oldToNewFields) {
    List<ZObject> roots = new ArrayList<>();
    roots.add(LegacyAPI.of(toProcess).getZObject());

    Map<PID, NodeElement> oldPidToNewElement = new LinkedHashMap<>();
    Map<ZField, ZField> failedTry1 = new HashMap<>();
    oldToNewFields.forEach((oldField, newField) -> {
      PID oldPid = oldElementZFieldToPid.get(oldField);
      if (oldPid != null) {
        ZObject newZObject = getZObjectForField(roots, newField);
        if (newZObject == null) {
          failedTry1.put(oldField, newField);
        } else {
          NodeElement nodeElement = ProcessElementFactory.create(newZObject, NodeElement.class);
          oldPidToNewElement.put(oldPid, nodeElement);
        }
      }
    });
    /*
     * Second pass: fields not found in the first pass are retried,
     * since roots added in the meantime may now contain them.
     */
    failedTry1.forEach((oldField, newField) -> {
      PID oldPid = oldElementZFieldToPid.get(oldField);
      if (oldPid != null) {
        ZObject newZObject = getZObjectForField(roots, newField);
        if (newZObject != null) {
          NodeElement nodeElement = ProcessElementFactory.create(newZObject, NodeElement.class);
          oldPidToNewElement.put(oldPid, nodeElement);
        }
      }
    });
    return oldPidToNewElement;
  }

  /**
   * Returns the subnode from the first root whose class has the field, or null. A found object of
   * a non-standard class is appended to roots so later lookups search inside it. The loop returns
   * right after appending, so the list is never iterated after it changes.
   */
  private static ZObject getZObjectForField(List<ZObject> roots, ZField field) {
    for (ZObject root : roots) {
      if (root.getZClass().hasField(field)) {
        ZObject zObject = root.findSubnode(field);
        if(!field.getZClass().isStandard()) {
          roots.add(zObject);
        }
        return zObject;
      }
    }
    return null;
  }

  private static List<DiagramShape> toShapes(Collection<NodeElement> elements) {
    // Maps each new element to its shape, in the update service's order.
    return elements.stream()
      .map(element -> element.getShape())
      .collect(Collectors.toList());
  }

  @FunctionalInterface
  public static interface ZOperationExecutor {
    /**
     * Performs the Z operation and returns a map from each old ZField to its new counterpart.
     */
    public Map<ZField, ZField> execute();
  }

}
