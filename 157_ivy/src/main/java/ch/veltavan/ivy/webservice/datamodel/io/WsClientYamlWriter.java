/*
 * Writes one web service client entry into a YAML document. A writer is bound to one entry through
 * append, which builds a new entry under WebServiceClients, or through update, which creates the
 * map at WebServiceClients/name. The scalar setters skip blank values, so an absent field produces
 * no key. The write methods turn features, properties, ports and codegen options into YAML nodes
 * in the layout WsClientYamlReader reads back.
 */
package ch.veltavan.ivy.webservice.datamodel.io;

import ch.veltavan.api.API;
import ch.veltavan.ivy.webservice.datamodel.io.WsClientSerializer.Key;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsCodegenOpts;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsFeature;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsPort;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsService;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class WsClientYamlWriter
{
  private final RelativeMap map;

  private WsClientYamlWriter(NodeTuple client)
  {
    this.map = new RelativeMap(client);
  }

  public static WsClientYamlWriter append(YamlDoc doc, String name)
  {
    API.checkParameterNotNull(doc, "doc");
    API.checkParameterNotEmpty(name, "name");
    // doc must be non-null and name non-empty. The factory builds a tuple that maps name to an
    // empty map, created under the WebServiceClients key.
    var child = doc.mapBuilder().create(NodeKey.of(Key.CLIENTS), id -> YNode.tuple(name, YNode.map()));
    return new WsClientYamlWriter(child);
  }

  public static WsClientYamlWriter update(YamlDoc doc, String name)
  {
    // Unlike append, this performs no parameter checks and goes through createMap on the two-level
    // path.
    var client = doc.mapBuilder().createMap(NodeKey.of(Key.CLIENTS, name));
    return new WsClientYamlWriter(client);
  }

  public void setDescription(String description)
  {
    if (StringUtils.isBlank(description))
    {
      return;
    }
    map.setComment(description);
  }

  public void setIcon(String icon)
  {
    setChild(Key.ICON, icon);
  }

  public void setId(String id)
  {
    setChild(Key.ID, id);
  }

  public void setServiceClass(String serviceClass)
  {
    setChild(Key.SERVICE_CLASS, serviceClass);
  }

  public void setWsdlUrl(String wsdlUrl)
  {
    setChild(Key.WSDL_URL, wsdlUrl);
  }

  private void setChild(String key, String value)
  {
    // A null or blank value returns before touching the map, so any key already present keeps its
    // old value.
    if (StringUtils.isBlank(value))
    {
      return;
    }
    map.setChild(key, YNode.scalar(value));
  }

  public void writeProperties(Map<String, String> props)
  {
    // Writes the properties as a map of name to raw value, the same shape readProperties turns
    // back into WsProperty objects.
    map.setChildRemovable(Key.PROPERTIES, YNode.map(props));
  }

  public void writeFeatures(List<WsFeature> features)
  {
    var f = features.stream()
            .map(WsFeature::getClazz)
            .collect(Collectors.toList());
    // With no features, any existing Features sequence is removed, so an earlier list does not
    // survive a rewrite.
    if (f.isEmpty())
    {
      map.removeChild(Key.FEATURES, SequenceNode.class);
      return;
    }
    map.setChild(Key.FEATURES, YNode.sequence(f));
  }

  public void writeService(WsService service)
  {
    // With no ports, no Endpoints key is written at all.
    if (service.getPorts().isEmpty()) {
      return;
    }
    // Resets Endpoints to an empty map before adding ports, so ports written earlier do not
    // remain.
    map.setChild(Key.ENDPOINTS, YNode.map());
    for (WsPort port : service.getPorts())
    {
      var urls = new ArrayList<String>();
      // The default URI goes first and the fallbacks follow. For default a and fallbacks [b, c]
      // this writes [a, b, c], which toPort in the reader splits back the same way.
      urls.add(port.getLocationUri());
      urls.addAll(port.getFallbackLocationUris());
      // The get relies on the Endpoints map set just above the loop.
      map.findChildMap(Key.ENDPOINTS).get().setChild(port.getName(), YNode.sequence(urls));
    }
  }

  public void setWsCallLibrary(String wsCallLibrary)
  {
    setChild(Key.FRAMEWORK, wsCallLibrary);
  }
  
  public void writeCodeGen(WsCodegenOpts codegen)
  {
    // Builds the codegen map separately and attaches it only if it gained at least one entry, so
    // options that are all default write no Codegen key.
    var gen = YNode.map();
    // A null or blank WSDL URL is left out.
    Optional.ofNullable(codegen.getWsdlUrl())
            .filter(Predicate.not(String::isBlank))
            .ifPresent(url -> gen.getValue().add(YNode.tuple(Key.WSDL_URL, YNode.scalar(url))));
    // Only true is written; false is the value the reader falls back to when the key is absent.
    if (codegen.isUnderscoreNames())
    {
      gen.getValue().add(YNode.tuple(Key.UNDERSCORE_NAMES, YNode.scalar(true)));
    }
    if (!codegen.getNamespaceMappings().isEmpty())
    {
      var namespaces = YNode.map();
      gen.getValue().add(YNode.tuple(Key.NAMESPACE, namespaces));
      // Writes the namespace entries in the mapping's own iteration order.
      codegen.getNamespaceMappings().entrySet().stream()
              .map(et -> YNode.tuple(et.getKey(), YNode.scalar(et.getValue())))
              .forEachOrdered(namespaces.getValue()::add);
    }
    if (!gen.getValue().isEmpty())
    {
      map.setChild(Key.CODEGEN, gen);
    }
  }
}
