/*
 * Creates new nodes inside one process and returns them as model objects. A model interface is
 * mapped to a legacy class. Embedded process types are built as subnets with a numbered "Sub"
 * name, other types as plain fields, and third-party nodes from a class id in the standard module.
 * Each new field gets the default style, is then looked up again as a subnode of the process and
 * wrapped in the requested type, and gets default inscriptions unless withoutDefaultValues was
 * called. withId and withoutDefaultValues change this instance, so they must come before the
 * create call and also apply to later creations on it.
 */
package ch.veltavan.ivy.process.acl.service;

import ch.veltavan.ivy.components.NBBuildSubnetCmd;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.element.event.boundary.BoundaryEventZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.LegacyNodeCreatorService;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.common.HierarchyNumbering;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

import org.apache.commons.lang3.StringUtils;

public class NodeCreatorServiceZ implements NodeCreatorService, LegacyNodeCreatorService {

  private final ProcessZ process;
  /**
   * Null unless withId was called; the same id is passed to every node this instance creates.
   */
  private String newNodeId;
  private boolean defaultValues = true;

  public NodeCreatorServiceZ(ProcessZ process) {
    this.process = process;
  }

  private static void checkIsInterface(Class<?> childToAdd) {
    // Null and every non-interface class, such as an implementation class, are rejected.
    if (childToAdd == null || !childToAdd.isInterface()) {
      throw new IllegalArgumentException("The child class must be a model interface");
    }
  }

  @Override
  public <C extends NodeElement> C element(Class<C> childToAdd) {
    checkIsInterface(childToAdd);
    // Third-party elements and boundary events are refused here because they need extra input, a
    // class id or a throwing activity, which their own methods take.
    if (ThirdPartyElement.class.isAssignableFrom(childToAdd)) {
      throw new IllegalArgumentException(
          "The type of the new element can not be a " + ThirdPartyElement.class.getSimpleName()
              + ". Use the method 'thirdPartyElement(Class, String) instead.");
    }
    if (BoundaryEvent.class.isAssignableFrom(childToAdd)) {
      throw new IllegalArgumentException(
          "The type of the new element can not be a " + BoundaryEvent.class.getSimpleName()
              + ". Use the method 'boundaryEvent(Class, Activity) instead.");
    }
    var newField = createFieldFor(childToAdd);
    // The field alone is not the result; find wraps the process's subnode for it in the requested
    // type.
    C created = find(newField, childToAdd);
    if (defaultValues) {
      DefaultInscriptionService.setDefaultValues(created);
    }
    return created;
  }

  public <C extends NodeElement> ZField createFieldFor(Class<C> childToAdd) {
    ZClass legacyType = getZTypeFor(childToAdd);
    if (EmbeddedProcessElement.class.isAssignableFrom(childToAdd)) {
      return createEmbedded(legacyType);
    }
    return createField(legacyType);
  }

  /**
   * Throws ClassNotFoundException for an unknown name; a class that is not an interface is then
   * rejected by checkIsInterface inside element(Class).
   */
  public NodeElement element(String typeName) throws ClassNotFoundException {
    @SuppressWarnings("unchecked")
    Class<? extends NodeElement> type = (Class<? extends NodeElement>) Class.forName(typeName);
    return element(type);
  }

  private static <C extends NodeElement> ZClass getZTypeFor(Class<C> childToAdd) {
    ZClass legacyType = ProcessElementFactory.getTypeFor(childToAdd);
    // Null means no legacy class is registered for the type, so it cannot be built.
    if (legacyType == null) {
      throw new IllegalArgumentException("The element of type '" + childToAdd
          + "' can not be added because it is an abstract type without an implementation.");
    }
    return legacyType;
  }

  @Override
  public ZField createEmbedded(ZClass newNodeZClass) {
    String legacyFieldName = HierarchyNumbering.getNextSubName("Sub", process);
    var zFacade = process.internal().getZFacade();
    var processZo = LegacyAPI.of(process).getZObject();
    return createSub(processZo, newNodeZClass, legacyFieldName, zFacade);
  }

  private ZField createSub(ZObject parent, ZClass newNodeZClass, String name, ZFacade zFacade) {
    NBBuildSubnetCmd nbbsc = new NBBuildSubnetCmd(zFacade,
            parent.getZClass(), newNodeZClass, newNodeZClass.getName(), name,
            new Position(100, 100), 640, 512, "Insert Subprocess");
    // Set before execute so the command builds the subnet with the chosen id, or with null when
    // none was set.
    nbbsc.setId(newNodeId);
    nbbsc.execute();
    applyStyle(zFacade, nbbsc.getField());
    return nbbsc.getField();
  }

  @Override
  public ZField createField(ZClass legacyType) {
    ZClass parent = LegacyAPI.of(process).getZObject().getZClass();
    // The facade comes from the root process here, while createEmbedded takes it from this process
    // itself.
    var zFacade = process.getRootProcess().internal().getZFacade();
    var buildCommand = new ZFBuildFieldCommand(parent, legacyType.getPrototype(), legacyType,
            newNodeId, "", zFacade);
    buildCommand.execute();
    applyStyle(zFacade, buildCommand.getField());
    return buildCommand.getField();
  }

  private void applyStyle(ZFacade zFacade, ZField createdField) {
    ElementStyleUtilZ.setElementStyle(zFacade, createdField);
  }

  public <C extends ThirdPartyElement> C thirdPartyElement(Class<C> childToAdd, String thirdPartyClassId) {
    checkIsInterface(childToAdd);
    var thirdPartyField = createThirdPartyField(thirdPartyClassId);
    C created = find(thirdPartyField, childToAdd);
    if (defaultValues) {
      DefaultInscriptionService.setDefaultValues(created);
    }
    return created;
  }

  private ZField createThirdPartyField(String thirdPartyClassId) {
    // An id that is not registered in the standard module gives null and is rejected.
    ZClass thirdPartyClass = StandardModule.getInstance().getClass(thirdPartyClassId);
    if (thirdPartyClass == null) {
      throw new IllegalArgumentException(
          "The thirdPartyClass '" + thirdPartyClassId + "' is not registerd.");
    }
    return createField(thirdPartyClass);
  }

  /**
   * find the created or inserted node on the process
   *
   * @param newField the field of the created node
   * @param type the model type of the node
   * @return the created node that attached to the process
   */
  private <C extends BaseElement> C find(ZField newField, Class<C> type) {
    // Looked up from the process's legacy object at call time, so the result reflects the field
    // just built.
    ZObject volatileNode = LegacyAPI.of(process).getZObject().findSubnode(newField);
    return ProcessElementFactory.create(volatileNode, type);
  }

  @Override
  public <C extends BoundaryEvent> C boundaryEvent(Class<C> eventToAdd, Activity throwingActivity) {
    // Goes straight to createField, skipping the interface check and the embedded path used by
    // element.
    C newBoundary = find(createField(getZTypeFor(eventToAdd)), eventToAdd);

    // A null activity is allowed and leaves the new boundary event unattached; otherwise the
    // result must be a BoundaryEventZ for the cast.
    if (throwingActivity != null) {
      ((BoundaryEventZ) newBoundary).setActivity(throwingActivity.getPid());
    }

    if (defaultValues) {
      DefaultInscriptionService.setDefaultValues(newBoundary);
    }
    return newBoundary;
  }

  @Override
  public NodeCreatorService withId(String pidForNewNode) {
    // "-" separates PID parts, so "f5" is accepted and "P1-f5" is rejected; null passes and clears
    // a previously set id.
    if (StringUtils.contains(pidForNewNode, "-")) {
      throw new IllegalArgumentException("New node id must not contain a PID separator");
    }
    this.newNodeId = pidForNewNode;
    return this;
  }

  @Override
  public NodeCreatorService withoutDefaultValues() {
    defaultValues = false;
    return this;
  }
}
