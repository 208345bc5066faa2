package ch.veltavan.ivy.dialog.form.io.impl;

import ch.veltavan.ivy.dialog.form.ComponentRegistry;
import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.ContaineredButtons;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.component.action.Button;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ValueDeserializer;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Reads the {cid, type, config} shape written by ComponentSerializer.
 */
public class ComponentDeserializer extends ValueDeserializer<Component> {

  private static final Logger LOGGER = Logger.getLogger(ComponentDeserializer.class);
  /**
   * Each reader takes its own array out of config; they touch distinct properties, so their order
   * does not matter.
   */
  private static final List<ChildReader> READERS = List.of(
          new ContainerReader(),
          new ButtonReader()
  );

  @Override
  public Component deserialize(JsonParser jp, DeserializationContext ctxt) {
    // The whole tree is read first so "type" can pick the concrete class before any mapping.
    JsonNode json = jp.readValueAsTree();
    return readComponent(ctxt, json);
  }

  /**
   * Reads a component of the registered "type" from its "config".
   * Nested children (components or buttons) are read separately, so that
   * the type of each child component is properly mapped.
   *
   * @param ctxt deserialize context
   * @param json component json
   * @return component instance, or null if the json is no known component
   */
  private Component readComponent(DeserializationContext ctxt, JsonNode json) {
    if (json instanceof ObjectNode) {
      // A missing "type" gives a null name, which is logged as an unknown component.
      var implName = Optional.ofNullable(json.get("type"))
              .map(JsonNode::asString)
              .orElse(null);
      var type = ComponentRegistry.ofSimpleName(implName);
      if (type.isEmpty()) {
        LOGGER.error("skipping deserialization of unknown component "
                + implName + " on " + json);
        // Unknown types yield null instead of failing the form. Inside a children list that null
        // entry stays in place.
        return null;
      }
      JsonNode impl = json.get("config");
      // A missing config is added to the input json as an empty object, so the component is built
      // with bean defaults.
      if (impl == null) {
        impl = ((ObjectNode) json).putObject("config");
      }
      // A config that is not an object, such as a string, yields null.
      if (impl instanceof ObjectNode inner) {
        // cid lives at the top level in json, but the bean reads it from config.
        inner.set("cid", json.get("cid"));

        // ask children for cached relations if any
        var readChild = new HashMap<ChildReader, ArrayNode>();
        // Children arrays must be taken out before readTreeAsValue. Each child is then read
        // through readComponent and mapped by its own "type".
        for (var reader : READERS) {
          reader.prepare(inner, type.get())
                  .ifPresent(jChildren -> readChild.put(reader, jChildren));
        }
        // create component with reduced children (or without children)
        Component component = ctxt.readTreeAsValue(inner, type.get());
        // parse children and apply them on parent
        readChild.entrySet()
                .forEach(et -> et.getKey().read(component, parseChildren(ctxt, et.getValue())));
        return component;
      }
    }
    return null;
  }

  private interface ChildReader {
    Optional<ArrayNode> prepare(ObjectNode inner, Class<? extends Component> type);
    void read(Component component, List<Component> children);
  }

  private static class ContainerReader implements ChildReader {

    @Override
    public Optional<ArrayNode> prepare(ObjectNode inner, Class<? extends Component> type) {
      // children are removed from the config, so that they are read separately
      if (Containered.class.isAssignableFrom(type)
              && inner.remove("components") instanceof ArrayNode arr) {
        return Optional.of(arr);
      }
      return Optional.empty();
    }

    @Override
    public void read(Component component, List<Component> children) {
      if (component instanceof Containered container) {
        container.setComponents(children);
      }
    }

  }

  private static class ButtonReader implements ChildReader {

    @Override
    public Optional<ArrayNode> prepare(ObjectNode inner, Class<? extends Component> type) {
      // buttons are removed from the config, so that they are read separately
      if (ContaineredButtons.class.isAssignableFrom(type)
              && inner.remove("buttons") instanceof ArrayNode arr) {
        return Optional.of(arr);
      }
      return Optional.empty();
    }

    @Override
    public void read(Component component, List<Component> children) {
      if (component instanceof ContaineredButtons container) {
        container.setButtons(children.stream()
                .filter(Button.class::isInstance)
                .map(Button.class::cast)
                .toList());
      }
    }

  }

  /**
   * One entry per json child. Skipped children stay as null, e.g. [ok, unknown] gives [component,
   * null].
   */
  private List<Component> parseChildren(DeserializationContext ctxt, ArrayNode comps) {
    return comps.valueStream()
            .map(child -> readChild(ctxt, child))
            .toList();
  }

  /**
   * Failures of a single child are logged and give null, so siblings and parent still load.
   * Failures at the top level propagate.
   */
  private Component readChild(DeserializationContext ctxt, JsonNode child) {
    try {
      return readComponent(ctxt, child);
    } catch (Exception ex) {
      LOGGER.error("skipping deserialization of incompatible " + child, ex);
      return null;
    }
  }

}
