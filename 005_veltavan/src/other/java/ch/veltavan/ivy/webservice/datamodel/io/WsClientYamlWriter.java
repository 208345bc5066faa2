/*
 * Writes the fields of one web service client into a YAML document, under its named entry below
 * WebServiceClients. A writer is bound to one client map when it is created, either as a newly
 * appended entry or by reaching the named entry through its key path. Each write method then sets,
 * replaces or removes one child key of that map, and blank values are skipped rather than written.
 */
package ch.veltavan.ivy.webservice.datamodel.io;

import ch.veltavan.api.API;
import ch.veltavan.ivy.webservice.datamodel.io.WsClientSerializer.Key;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsCodegenOpts;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsFeature;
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
import org.yaml.snakeyaml.nodes.CollectionNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class WsClientYamlWriter {

  private final RelativeMap map;

  private WsClientYamlWriter(NodeTuple client) {
    this.map = new RelativeMap(client);
  }

  public static WsClientYamlWriter append(YamlDoc doc, String name) {
    API.checkParameterNotNull(doc, "doc");
    API.checkParameterNotEmpty(name, "name");
    // Adds a new tuple holding the name and an empty map below the clients key; the name must not
    // be empty because it becomes the entry key.
    var child = doc.mapBuilder()
      .create(NodeKey.of(WsClientSerializer.Key.CLIENTS), key ->
        YNode.tuple(name, YNode.map()));
    return new WsClientYamlWriter(child);
  }

  public static WsClientYamlWriter update(YamlDoc doc, String name) {
    var client = doc.mapBuilder()
      .createMap(NodeKey.of(WsClientSerializer.Key.CLIENTS, name));
    return new WsClientYamlWriter(client);
  }

  public void setDescription(String description) {
    if (StringUtils.isBlank(description)) {
      return;
    }
    map.setComment(description);
  }

  public void setName(String name) {
    setChild(Key.NAME, name);
  }

  public void setIcon(String icon) {
    setChild(Key.ICON, icon);
  }

  public void setLegacyId(String id) {
    setChild(Key.LEGACY_ID, id);
  }

  public void setServiceClass(String serviceClass) {
    setChild(Key.SERVICE_CLASS, serviceClass);
  }

  public void setWsdlUrl(String wsdlUrl) {
    setChild(Key.WSDL_URL, wsdlUrl);
  }

  private void setChild(String key, String value) {
    // A blank value writes nothing and leaves any child already under that key in place.
    if (StringUtils.isBlank(value)) {
      return;
    }
    map.setChild(key, YNode.scalar(value));
  }

  public void writeProperties(Map<String, String> props) {
    map.setChildRemovable(Key.PROPERTIES, (CollectionNode<?>) YNode.map(props));
  }

  public void writeFeatures(List<WsFeature> features) {
    // Features are written as a sequence of their class names; with none, an existing Features
    // sequence is removed so that no empty list remains.
    var f = features.stream().map(WsFeature::getClazz).collect(Collectors.toList());
    if (f.isEmpty()) {
      map.removeChild(Key.FEATURES, SequenceNode.class);
      return;
    }
    map.setChild(Key.FEATURES, YNode.sequence(f));
  }

  public void writeService(WsService service) {
    // With no ports, any existing Endpoints child is left unchanged.
    if (service.getPorts().isEmpty()) {
      return;
    }
    // Endpoints is reset to an empty map before the ports are added, so stale ports do not
    // survive. Each port becomes one sequence with its default URL first; for example, default a
    // with fallbacks b, c gives a, b, c, which the reader splits back the same way.
    map.setChild(Key.ENDPOINTS, YNode.map());
    for (var port : service.getPorts()) {
      var urls = new ArrayList<String>();
      urls.add(port.getLocationUri());
      urls.addAll(port.getFallbackLocationUris());
      map.findChildMap(Key.ENDPOINTS)
        .get().setChild(port.getName(), YNode.sequence(urls));
    }
  }

  public void writeCodeGen(WsCodegenOpts codegen) {
    var gen = YNode.map();
    Optional.ofNullable(codegen.getWsdlUrl()).filter(Predicate.not(String::isBlank))
      .ifPresent(url -> gen.getValue().add(YNode.tuple(Key.WSDL_URL, YNode.scalar(url))));
    Optional.ofNullable(codegen.getNamespace()).filter(Predicate.not(String::isBlank))
      .ifPresent(ns -> gen.getValue().add(YNode.tuple(Key.NAMESPACE, YNode.scalar(ns))));
    // UnderscoreNames is written only when true, so false leaves no key.
    if (codegen.isUnderscoreNames()) {
      gen.getValue().add(YNode.tuple(Key.UNDERSCORE_NAMES, YNode.scalar(true)));
    }

    // Codegen is set only when the map holds at least one entry; otherwise any existing Codegen
    // child stays as it was.
    if (!gen.getValue().isEmpty()) {
      map.setChild(Key.CODEGEN, gen);
    }
  }

}
