/*
 * Creates one node element in the process. The requested type is checked first. Then a schema is
 * built, an embedded schema for embedded process types, and registered in the repository. The
 * process element factory turns it into the model element, and default inscription values are
 * applied unless disabled. Boundary events follow a separate path that attaches their schema to
 * the throwing activity. The explicit id and the defaults flag stay in fields, so a second
 * creation on the same instance would reuse that id.
 */
package ch.veltavan.ivy.process.model.simpl.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.AddCheck;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.SchemaProcessInternal;
import ch.veltavan.ivy.process.schema.element.EmbeddedNodeSchema;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.Optional;

/**
 * only single use, i.e. you <b>MUST</b> re-create this element
 * before adding further elements
 */
public class NodeCreateS implements NodeCreatorService {

  private boolean applyDefaults = true;
  /**
   * null means the repository picks the next id for the requested type.
   */
  private String id = null;
  private final SchemaProcessInternal process; 

  public NodeCreateS(SchemaProcessInternal process) {
    this.process = process;
  }

  @Override
  public NodeCreatorService withId(String newElementId) {
    this.id = newElementId;
    return this;
  }

  @Override
  public NodeCreatorService withoutDefaultValues() {
    applyDefaults = false;
    return this;
  }

  @Override
  public <C extends NodeElement> C element(Class<C> type) {
    // The noBoundary check sends boundary events to boundaryEvent, which needs the activity they
    // attach to.
    new AddCheck(type)
            .isInterface()
            .noBoundary();
            
    var schema = createSchema(type);
    NodeElement created = createInternal(schema);
    @SuppressWarnings("unchecked")
    var widened = (C) created;
    return widened;
  }

  @Override
  public <C extends ThirdPartyElement> C thirdPartyElement(Class<C> type, String signature) {
    // The id must name a registered third-party element of this type; it is kept in the schema's
    // impl field, which the schema-based third-party elements read as their id.
    new AddCheck(type)
            .isInterface()
            .isThirdParty(signature);

    var schema = createSchema(type);
    schema.impl = signature;
    NodeElement created = createInternal(schema);
    @SuppressWarnings("unchecked")
    var widened = (C) created;
    return widened;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <C extends BoundaryEvent> C boundaryEvent(Class<C> eventType, Activity throwingActivity) {
    new AddCheck(eventType)
            .isInterface();
    
    var schema = createSchema(eventType);
    // A NodeS thrower keeps the boundary schema in its own boundaries list. Otherwise the schema
    // is registered directly in the repository. Either way createInternal is bypassed, so the
    // schema is added only once.
    if (throwingActivity instanceof NodeS attachedThrower) {
      attachedThrower.getSchema().boundaries.add(schema);
    } else {
      process.repo().add(schema);
    }
    
    var boundary = process.elementFactory().createBoundary(throwingActivity, schema);
    // Defaults are applied after the factory has built the boundary, the same order as for plain
    // nodes.
    initDefaults(boundary);
    return (C) boundary;
  }

  private NodeSchema createSchema(Class<? extends NodeElement> type) {
    var schema = newNode(type);
    // Uses the explicit id if set; otherwise the repository's next id for this type.
    schema.setId(Optional.ofNullable(id).orElseGet(() -> process.repo().nextId(type)));
    schema.name = "";
    schema.type = type;
    return schema;
  }

  private static NodeSchema newNode(Class<? extends NodeElement> type) {
    // isAssignableFrom also matches subtypes of EmbeddedProcessElement, which get the embedded
    // schema as well.
    if (EmbeddedProcessElement.class.isAssignableFrom(type)) {
      return new EmbeddedNodeSchema();
    }
    return new NodeSchema();
  }

  private NodeElement createInternal(NodeSchema schema) {
    process.repo().add(schema);
    var created = process.elementFactory().create(schema);
    initDefaults(created);
    return created;
  }

  private void initDefaults(NodeElement created) {
    if (applyDefaults) {
      DefaultInscriptionService.setDefaultValues(created);
    }
  }  
}
