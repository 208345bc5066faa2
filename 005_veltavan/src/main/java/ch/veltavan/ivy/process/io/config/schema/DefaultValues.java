/*
 * Produces default JSON configurations for elements, node shapes, connectors, process kinds and
 * task array items. Each default is built as a schema object, turned into a Jackson tree by the
 * light mapper and stored in a JsonCache keyed by class or kind name. Element defaults are also
 * kept, together with their schema map, in a per-instance map. ofShape, ofConnector, configOf and
 * of hand out deep copies of cached trees, so callers may edit what they get. Alternatives and
 * task switch gateways get per-element JSON, because their content depends on the element's
 * outgoing connectors or task identifiers.
 */
package ch.veltavan.ivy.process.io.config.schema;

import ch.veltavan.ivy.process.io.config.DefaultNodeService;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.shape.SizeDefaults;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.OffsetDefaults;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.permission.DefaultProcessPermissions;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.adapter.root.PermissionsAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.PointPosDeltaSchemaAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.SizeAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.ErrorAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.TaskAdapter;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;
import ch.veltavan.ivy.process.schema.element.ElementConfig;
import ch.veltavan.ivy.process.schema.visual.ConnectorLabel;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;
import ch.veltavan.ivy.process.schema.visual.PointSchema;
import ch.veltavan.ivy.process.schema.wf.TaskSchema;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Default json objects need some customization, as fields such as
 * the 'id' for tasks are added on the fly.
 */
public class DefaultValues
{
  /**
   * Pairs the schema map read from a defaulted element with its JSON tree.
   */
  public record Default(Map<String,Object> schema, JsonNode json){}
  private static final LightMapper MAPPER = new LightMapper();

  private final JsonCache jCache;
  /**
   * Array item defaults keyed by array field name; only "tasks" is filled, once, at construction.
   */
  private final Map<String, JsonNode> items;
  /**
   * Keyed by class simple name, or by "ProcessKind.<KIND>" for processes; the concurrent map
   * computes each key once even when lookups run in parallel.
   */
  private final Map<String, Default> defaults = new ConcurrentHashMap<>();
  public static final DefaultValues INSTANCE = new DefaultValues(new JsonCache());

  public DefaultValues(JsonCache cache)
  {
    jCache = cache;
    // defaultJsonTask runs here, so the task default is in jCache as soon as an instance exists.
    items = Map.of("tasks", defaultJsonTask());
  }

  public Default of(BaseElement element)
  {
    return of(element, ElementConfig::new);
  }

  public Default of(BaseElement element, Function<BaseElement,ElementConfig> readerFactory)
  {
    return ofElement(element, readerFactory);
  }

  public JsonNode ofShape(Class<? extends NodeElement> element)
  {
    var type = shapeTypeOf(element);
    // The key is the category from shapeTypeOf, while size and offset come from the requested
    // class, so all types of one category share the entry computed for whichever was asked first.
    return jCache.computeShapeIfAbsent(type, c ->
    {
      NodeShapeSchema visuals = new NodeShapeSchema();
      visuals.description = "";
      visuals.color = "";
      visuals.icon = "";
      visuals.at = new PointSchema(0, 0);
      Size size = SizeDefaults.getSize(element);
      visuals.size = new SizeAdapter().toSchema(size);
      Optional<PositionDelta> offset = Optional.ofNullable(OffsetDefaults.labelOffset(element, size));
      // A missing label offset stays null in the schema instead of being converted.
      visuals.labelOffset = offset.map(new PointPosDeltaSchemaAdapter()::toSchema).orElse(null);
      return MAPPER.valueToTree(visuals);
    }).deepCopy();
  }

  /**
   * EmbeddedEvent and DialogEvent are tested before Event, so a type matching them is keyed by
   * them rather than by Event; types outside these categories keep their own class.
   */
  private static Class<?> shapeTypeOf(Class<? extends NodeElement> element)
  {
    if (Activity.class.isAssignableFrom(element))
    {
      return Activity.class;
    }
    if (EmbeddedEvent.class.isAssignableFrom(element))
    {
      return EmbeddedEvent.class;
    }
    if (DialogEvent.class.isAssignableFrom(element))
    {
      return DialogEvent.class;
    }
    if (Event.class.isAssignableFrom(element))
    {
      return Event.class;
    }
    if (Gateway.class.isAssignableFrom(element))
    {
      return Gateway.class;
    }
    return element;
  }

  public JsonNode ofConnector()
  {
    // Every connector shares one cached default, with empty strings and an empty via list rather
    // than nulls.
    return jCache.computeIfAbsent(Connector.class, c ->
    {
      ConnectorSchema connect = new ConnectorSchema();
      connect.via = List.of();
      connect.label = defaultLbl();
      connect.color = "";
      connect.condition = "";
      connect.outVar = "";
      connect.var = "";
      return MAPPER.valueToTree(connect);
    }).deepCopy();
  }

  private ConnectorLabel defaultLbl()
  {
    var defaultLbl = new ConnectorLabel();
    defaultLbl.name = "";
    defaultLbl.segment = EdgeLabelPosition.DEFAULT.ratio();
    defaultLbl.offset = new PointSchema(0, 0);
    return defaultLbl;
  }

  public JsonNode configOf(ProcessKind kind)
  {
    // Keyed by kind name; for example WEB_SERVICE adds wsAuth and wsTypeName on top of data and
    // permissions.
    return jCache.computeIfAbsent(kind, kind2 ->
    {
      var schema = forProcess(kind);
      return MAPPER.valueToTree(schema);
    }).deepCopy();
  }

  private Default ofElement(BaseElement element, Function<BaseElement, ElementConfig> readerFactory)
  {
    // Alternatives bypass both caches because their conditions depend on this element's outgoing
    // connectors, so schema and JSON are built anew on each call.
    if (element instanceof Alternative)
    {
      var schema = getSchema(element, readerFactory);
      JsonNode jDefault = MAPPER.valueToTree(schema);
      return new Default(schema, jDefault);
    }

    // For example a gateway keys as "TaskSwitchGateway", while a web service process keys as
    // "ProcessKind.WEB_SERVICE", so each kind gets its own entry.
    var name = element.getClass().getSimpleName();
    if (element instanceof ch.veltavan.ivy.process.model.Process proc)
    {
      name = ProcessKind.class.getSimpleName() + "." + proc.getKind().name();
    }
    Default def = defaults.computeIfAbsent(name, s ->
    {
      var schema = getSchema(element, readerFactory);
      // Processes take their JSON from configOf; other elements share the tree keyed by class
      // simple name, so every element of a class reuses the first mapping.
      JsonNode jDefault = element instanceof ch.veltavan.ivy.process.model.Process p
          ? configOf(p.getKind())
          : jCache.computeIfAbsent(element.getClass(), c -> MAPPER.valueToTree(schema)).deepCopy();
      return new Default(schema, jDefault);
    });

    // Starts from a copy of the cached gateway JSON and adds one task per identifier of this
    // gateway; the result is not cached.
    if (element instanceof TaskSwitchGateway taskSwitch)
    {
      ObjectNode gate = (ObjectNode) def.json().deepCopy();
      var ids = taskSwitch.getTaskConfigs().getTaskIdentifiers();
      addTasks(gate, ids);
      var schema = getSchema(element, readerFactory);
      return new Default(schema, gate);
    }
    // The JSON is copied again per call so caller edits never reach the cached Default.
    return new Default(def.schema(), def.json().deepCopy());
  }

  /**
   * The schema is read from a freshly defaulted element of the same kind, never from the given
   * element; anything that is neither process nor node gives an empty map.
   */
  private static Map<String, Object> getSchema(BaseElement element, Function<BaseElement, ElementConfig> readerFactory)
  {
    Map<String, Object> schema = new HashMap<>();
    if (element instanceof ch.veltavan.ivy.process.model.Process proc)
    {
      return forProcess(proc.getKind());
    }
    else if (element instanceof NodeElement node)
    {
      NodeElement defaulted = DefaultNodeService.defaultOf(node);
      if (defaulted instanceof Alternative alt)
      {
        // Each outgoing connector's PID field ids become a key with an empty expression, in
        // connector order; two outgoing connectors give two empty conditions.
        var outs = node.getOutgoing().stream().map(BaseElement::getPid).map(PID::getFieldIds).toList();
        var map = new LinkedHashMap<String, IvyScriptExpression>();
        outs.stream().forEachOrdered(id -> map.put(id, IvyScriptExpression.EMPTY));
        alt.setConditions(new Conditions(map));
      }
      if (defaulted instanceof EmbeddedEvent evt)
      {
        evt.setName("");
      }
      return readerFactory.apply(defaulted).readSchema();
    }
    return schema;
  }

  /**
   * A new map is built on each call, so callers may change it.
   */
  public static Map<String, Object> forProcess(ProcessKind kind)
  {
    Map<String, Object> schema = new HashMap<>();
    boolean allowed = DefaultProcessPermissions.viewAllowed(kind);
    var defaulted = new PermissionsAdapter().toSchema(new ProcessPermissions(allowed));
    schema.put("data", "");
    schema.put("permissions", defaulted);
    if (kind == ProcessKind.WEB_SERVICE)
    {
      schema.put("wsAuth", WebserviceProcess.WsAuth.NONE);
      schema.put("wsTypeName", "");
    }
    return schema;
  }

  private JsonNode defaultJsonTask()
  {
    return jCache.computeIfAbsent(TaskSchema.class, c -> {
      // An empty task config is mapped with an error adapter bound to a fixed PID and the expiry
      // error code.
      TaskSchema emptySchema = new TaskAdapter(new ErrorAdapter(PID.of("VIRTUAL", "f1"), ErrorCode.IVY_EXPIRY_TASK)).toSchema(TaskConfig.EMPTY);
      return MAPPER.valueToTree(emptySchema);
    }).deepCopy();
  }

  /**
   * Any key but "tasks" gives an empty Optional.
   */
  public Optional<JsonNode> arrayItemOf(String key)
  {
    JsonNode item = items.get(key);
    return Optional.ofNullable(item);
  }

  /**
   * With no identifiers no array is written and the copied gateway JSON is left as it was.
   */
  private void addTasks(ObjectNode gate, Set<TaskIdentifier> ids)
  {
    if (!ids.isEmpty())
    {
      // putArray replaces any existing tasks field with a new empty array.
      var jTasks = gate.putArray("tasks");
      // get() relies on the constructor having stored "tasks" in items.
      var jDefaultTask = (ObjectNode) arrayItemOf("tasks").get();
      ids.forEach(id ->
      {
        // addObject already appends the new task to the array
        var jTaskX = jTasks.addObject();
        jTaskX.put("id", id.getRawIdentifier());
        // The id is set first; setAll then copies the default task fields, replacing any field of
        // the same name.
        jTaskX.setAll(jDefaultTask);
      });
    }
  }
}
