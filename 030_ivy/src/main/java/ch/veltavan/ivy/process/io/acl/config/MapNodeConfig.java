/*
 * Converts a node's inscription map into a JSON config object and back. getAsJson takes the
 * non-default inscriptions, removes structural aspects, adds some attributes whatever their value,
 * and passes each entry to the serializer that SerializerFactory picks for that node and key. A
 * RequestStart can then get a case entry. setFromJson walks the JSON fields with the same
 * serializer lookup and writes the resulting map through ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.serializer.SerializerFactory;
import ch.veltavan.ivy.process.io.acl.config.value.wf.JCaseConfig;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

public class MapNodeConfig
{
  private final NodeElement node;

  public MapNodeConfig(NodeElement node)
  {
    this.node = node;
  }

  public Optional<JsonNode> getAsJson()
  {
    Map<String, String> inscribed = new DefaultConfigMap(node).getNonDefaultConfig();

    // Blacklisting runs before whitelisting. The whitelisted values come from attributes, not from
    // the default-filtered map, so they are kept even when they equal the defaults.
    blacklist(inscribed);
    whitelist(inscribed);

    // When nothing is left, the result is empty and defaults() is skipped, so a RequestStart with
    // only default inscriptions gets no case entry.
    if (inscribed.isEmpty())
    {
      return Optional.empty();
    }

    var config = new NodeWriter();
    for (var entry : inscribed.entrySet())
    {
      toConfigEntry(entry, config);
    }

    defaults(config);
    return config.getJson();
  }

  private void blacklist(Map<String, String> inscribed)
  {
    inscribed.remove(Aspects.XML);
    inscribed.remove(Aspects.NAME);
    inscribed.remove(Aspects.COLOR);
    inscribed.remove(Aspects.ATTACHED_TO_REF);
    inscribed.remove(Aspects.TYPE);
    inscribed.remove(Aspects.ACTION_DECL);
  }

  private void whitelist(Map<String, String> inscribed)
  {
    var configMap = new ConfigMap(node);
    if (node instanceof CallableStartEvent)
    {
      configMap.readKey(Aspects.CALL_SIGNATURE)
              .ifPresent(signature -> inscribed.put(Aspects.CALL_SIGNATURE, signature));
      configMap.readKey(Aspects.USER_DIALOG_METHOD_NAME)
      .ifPresent(signature -> inscribed.put(Aspects.USER_DIALOG_METHOD_NAME, signature));
    }
    if (node instanceof RequestStart)
    {
      configMap.readKey(Aspects.OUT_LINK)
              .ifPresent(link -> inscribed.put(Aspects.OUT_LINK, link));
    }
    // The attachable flag is written only when it is false; when the key is absent, true is
    // implied.
    if (node instanceof SignalStartEvent signal)
    {
      if (!signal.shouldAttachToBusinessCase())
      {
        inscribed.put(Aspects.BUSINESS_CASE_ATTACHABLE, Boolean.FALSE.toString());
      }
    }
  }

  private void toConfigEntry(Entry<String, String> entry, NodeWriter config)
  {
    // The serializer is chosen from the node and key together, and every entry writes into the
    // same shared writer.
    var confKey = new ConfigAspectSerializer.ConfKey(node, entry.getKey());
    SerializerFactory.forConfig(confKey)
            .toJson(confKey, entry.getValue(), config);
  }

  private void defaults(NodeWriter config)
  {
    // A case entry is added only if no serializer already wrote a "case" key.
    if (node instanceof RequestStart start && config.jNode.get("case") == null)
    {
      new JCaseConfig().canControlBusinessCaseAttach(node)
              .toJson(start.getCaseConfig())
              .ifPresent(config.field("case")::write);
    }
  }

  public void setFromJson(JsonNode json)
  {
    var map = toAspects(json);
    var configMap = new ConfigMap(node);
    configMap.write(map);
  }

  private Map<String, String> toAspects(JsonNode obj)
  {
    // A null or non-object input gives an immutable empty map, so ConfigMap.write receives no
    // inscriptions.
    if (obj == null || !obj.isObject())
    {
      return Map.of();
    }
    var config = (ObjectNode) obj;
    Map<String, String> inscribed = new HashMap<>();

    for (Iterator<Entry<String, JsonNode>> it = config.fields(); it.hasNext();)
    {
      Entry<String, JsonNode> jEntry = it.next();
      var confKey = new ConfigAspectSerializer.ConfKey(node, jEntry.getKey());
      SerializerFactory.forConfig(confKey)
          .fromJson(confKey, jEntry.getValue());
    }
    return inscribed;
  }
}
