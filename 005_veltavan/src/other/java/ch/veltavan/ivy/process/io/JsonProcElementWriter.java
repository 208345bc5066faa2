/*
 * Serializes one process element into a JSON object. writeNode runs a fixed sequence of steps,
 * each adding a field to the shared NodeWriter only when there is something to write, so empty
 * config, docs, tags, visuals, boundaries and connectors are left out. Embedded sub-processes and
 * boundary events are written recursively by new writer instances. The config step goes through a
 * replaceable function that defaults to MapNodeConfig and is handed down to the elements of an
 * embedded process.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.io.JsonProc.NKey;
import ch.veltavan.ivy.process.io.JsonProc.PKey;
import ch.veltavan.ivy.process.io.acl.RootNodeIO;
import ch.veltavan.ivy.process.io.acl.connect.JsonConnectorIO;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.acl.diagram.shape.ShapeVisualIO;
import ch.veltavan.ivy.process.io.config.MapNodeConfig;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.simpl.ElementFactoryS;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.schema.adapter.element.DocumentsAdapter;
import ch.veltavan.ivy.process.schema.adapter.element.TagsAdapter;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.ObjectNode;

public class JsonProcElementWriter
{
  private static final JsonNodeFactory factory = JsonNodeFactory.instance;
  private static final LightMapper MAPPER = new LightMapper();
  private final NodeElement node;
  private final NodeWriter jsNode;
  /**
   * Not final so configWriter can swap it after construction; it is read each time writeConfig
   * runs.
   */
  private Function<NodeElement, Optional<JsonNode>> writeConfig;

  public JsonProcElementWriter(NodeElement node)
  {
    this.node = node;
    this.jsNode = new NodeWriter();
    this.writeConfig = n -> new MapNodeConfig(n).getAsJson();
  }

  /**
   * Every step writes into the same jsNode, so the returned object holds the fields of all of
   * them.
   */
  public ObjectNode writeNode()
  {
    writeRoot();
    writeConfig();
    writeChildNodes();
    writeDocs();
    writeTags();
    writeVisuals();
    writeBoundaries();
    writeEdges();
    return jsNode.jNode;
  }

  private void writeRoot()
  {
    RootNodeIO.writeRoot(this.node, this.jsNode);
  }

  /**
   * Replaces the default {@link MapNodeConfig} writer
   * @param writer - dedicated writer of process element config
   */
  public JsonProcElementWriter configWriter(Function<NodeElement, Optional<JsonNode>> writer)
  {
    this.writeConfig = writer;
    return this;
  }

  private void writeConfig()
  {
    // An empty Optional from the writer means no config field is written at all.
    this.writeConfig.apply(node)
            .ifPresent(jsNode.field(NKey.CONFIG)::write);
  }

  private void writeChildNodes()
  {
    if (node instanceof EmbeddedProcessElement embedEl)
    {
      EmbeddedProcess inner = embedEl.getEmbeddedProcess();
      var inWriter = new JsonProcElementsWriter(inner)
              .nodeWriter(n -> new JsonProcElementWriter(n).configWriter(n2 -> this.writeConfig.apply(n2)));
      jsNode.set(PKey.ELEMENTS, inWriter.writeNodes());
      // A null inner process gives no layout field, as does an empty result from LayoutIO.
      Optional.ofNullable(inner)
              .flatMap(LayoutIO::write)
              .ifPresent(jsNode.field(PKey.LAYOUT)::write);
    }
  }

  private void writeDocs()
  {
    var schemaDocs = new DocumentsAdapter().toSchema(node.getDocuments());
    // The docs field is skipped when the adapter yields no documents.
    if (!schemaDocs.isEmpty())
    {
      jsNode.field(NKey.DOCS).write(MAPPER.valueToTree(schemaDocs));
    }
  }

  private void writeTags()
  {
    if (node instanceof Tagable tagable)
    {
      var tags = new TagsAdapter().toSchema(tagable.getTags());
      if (!tags.isEmpty())
      {
        jsNode.field(NKey.TAGS).write(MAPPER.valueToTree(tags));
      }
    }
  }

  private void writeVisuals()
  {
    // Only NodeS elements carry a schema visual; a null node or a null visual leaves the field
    // unset.
    Optional.ofNullable(node)
            .filter(NodeS.class::isInstance).map(NodeS.class::cast)
            .map(ns -> ns.getSchema().visual)
            .map(schema -> ShapeVisualIO.write(schema, node.getClass()))
            .ifPresent(jsNode.field(NKey.VISUAL)::write);
  }

  private void writeBoundaries()
  {
    var jBoundaries = new ArrayWriter();
    // Only elements that are both Activity and NodeS get boundaries; each boundary schema becomes
    // an event element that a fresh writer serializes with the default config writer.
    if (node instanceof Activity && node instanceof NodeS ns)
    {
      ns.getSchema().boundaries.stream()
              .map(bound -> new ElementFactoryS(node.getParentProcess()).createBoundary(ns, bound))
              .map(evt -> new JsonProcElementWriter(evt).writeNode())
              .forEach(jBoundaries::add);
    }
    // ArrayWriter yields empty when no boundary was added, so no empty array is written.
    jBoundaries.getJson().ifPresent(jsNode.field(NKey.BOUNARDIES)::write);
  }

  private void writeEdges()
  {
    if (node instanceof EmbeddedEvent && node instanceof NodeS s)
    {
      // The parent connector is written only for embedded events, and only when it is neither null
      // nor blank.
      Optional.ofNullable(s.getSchema().parentConnector)
              .filter(Predicate.not(String::isBlank))
              .map(JsonNodeFactory.instance::stringNode)
              .ifPresent(jsNode.field(NKey.PARENT_CONNECTOR)::write);
    }

    this.getEdgesAsJson().ifPresent(jsNode.field(NKey.CONNECT)::write);
  }

  private Optional<? extends JsonNode> getEdgesAsJson()
  {
    if (node instanceof NodeS s)
    {
      var connectors = s.getSchema().connect;
      // The connector count sizes the array up front; forEachOrdered keeps the connectors in their
      // schema order.
      ArrayNode jArray = factory.arrayNode(connectors.size());
      connectors.stream().map(JsonConnectorIO::toJson).forEachOrdered(jArray::add);
      // An element without connectors gets no connect field, and a non-NodeS element never gets
      // one.
      return Optional.of(jArray).filter(Predicate.not(ArrayNode::isEmpty));
    }
    return Optional.empty();
  }
}
