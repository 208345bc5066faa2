/*
 * Turns a component wrapper object {cid, type, config} into a component. The type name picks the
 * class through ComponentRegistry, cid is copied into config, and config is bound to that class.
 * Two ChildReader steps handle nested arrays: components for Containered types and buttons for
 * ContaineredButtons types. Each step removes its array before binding, then feeds the parsed
 * elements to the parent's setter. Each element goes back through readComponent, so any depth of
 * nesting is read the same way. Unknown types and non-object nodes yield null.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.ComponentRegistry;
import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.ContaineredButtons;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.io.CompKey;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

public class ComponentDeserializer extends JsonDeserializer<Form.Component> {
  private static final Logger LOGGER = Logger.getLogger(ComponentDeserializer.class);

  /**
   * This order decides only the order of prepare calls; children are applied from a HashMap, in no
   * fixed order.
   */
  private static final List<ChildReader> READERS = List.of(
          new ContainerReader(),
          new ButtonReader());

  @Override
  public Form.Component deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JacksonException {
    JsonNode json = jp.getCodec().readTree(jp);
    return readComponent(ctxt, json);
  }

  private Form.Component readComponent(DeserializationContext ctxt, JsonNode json) throws IOException {
    if (json instanceof ObjectNode) {
      String implName = Optional.ofNullable(json.get(CompKey.TYPE)).map(JsonNode::asText).orElse(null);
      Optional<Class<? extends Form.Component>> type = ComponentRegistry.ofSimpleName(implName);

      if (type.isEmpty()) {
        LOGGER.error("skipping deserialization of unknown component " + implName + " on " + json);
        return null;
      }

      JsonNode impl = json.get(CompKey.CONFIG);
      if (impl == null) {
        // Adds an empty config to the input node itself, so an entry like {"cid":"c1","type":"T"}
        // with a known type T is still bound, from an empty object.
        impl = ((ObjectNode) json).putObject(CompKey.CONFIG);
      }

      if (impl instanceof ObjectNode inner) {
        // The serializer writes cid on the wrapper and the cid filter drops it from config, so it
        // is copied back here for binding.
        inner.set(CompKey.CID, json.get(CompKey.CID));

        // child arrays are detached before the component itself is read and parsed separately afterwards
        Map<ChildReader, ArrayNode> readChild = new HashMap<>();
        for (var reader : READERS) {
          reader.prepare(inner, type.get()).ifPresent(jChildren -> readChild.put(reader, jChildren));
        }
        var component = ctxt.readTreeAsValue(inner, type.get());
        readChild.entrySet().stream().forEach(et ->
          et.getKey().read(component, parseChildren(ctxt, et.getValue()))
        );

        return component;
      }
    }
    return null;
  }

  private static class ContainerReader implements ChildReader {
    @Override
    public Optional<ArrayNode> prepare(ObjectNode inner, Class<? extends Form.Component> type) {
      JsonNode node;
      if (Containered.class.isAssignableFrom(type)
          && (node = inner.remove(CompKey.COMPONENTS)) instanceof ArrayNode arr) {
        return Optional.of(arr);
      }
      return Optional.empty();
    }

    @Override
    public void read(Form.Component component, List<Form.Component> components) {
      if (component instanceof Containered container) {
        container.setComponents(components);
      }
    }
  }

  private interface ChildReader {
    Optional<ArrayNode> prepare(ObjectNode inner, Class<? extends Form.Component> type);

    void read(Form.Component component, List<Form.Component> components);
  }

  private static class ButtonReader implements ChildReader {
    @Override
    public Optional<ArrayNode> prepare(ObjectNode inner, Class<? extends Form.Component> type) {
      JsonNode node;
      if (ContaineredButtons.class.isAssignableFrom(type)
          && (node = inner.remove(CompKey.BUTTONS)) instanceof ArrayNode arr) {
        return Optional.of(arr);
      }
      return Optional.empty();
    }

    @Override
    public void read(Form.Component component, List<Form.Component> components) {
      if (component instanceof ContaineredButtons container) {
        // Only Button instances are kept, so null entries and other component types in the array
        // are dropped.
        container.setButtons(components.stream()
                .filter(Button.class::isInstance)
                .map(Button.class::cast)
                .toList());
      }
    }
  }

  /**
   * toList keeps null results, so the list length always matches the JSON array.
   */
  private List<Form.Component> parseChildren(DeserializationContext ctxt, ArrayNode comps) {
    return comps.valueStream()
            .map(child -> readChild(ctxt, child))
            .toList();
  }

  /**
   * Only IOException is caught here; a runtime exception from a child still reaches the caller.
   */
  private Form.Component readChild(DeserializationContext ctxt, JsonNode child) {
    try {
      return readComponent(ctxt, child);
    } catch (IOException ex) {
      LOGGER.error("skipping deserialization of incompatible " + child, ex);
      return null;
    }
  }

}
