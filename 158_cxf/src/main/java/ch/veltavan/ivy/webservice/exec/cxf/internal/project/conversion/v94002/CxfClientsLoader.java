/*
 * Reads the project's webservice client YAML and keeps only the clients whose library value is
 * CXF, as WsClient values holding id, service class and library. wsConfigsOf chains loadYaml and
 * readCxfClients. A missing or unparsable file, or a file without a WebServiceClients key, gives
 * an empty list rather than an error.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.project.conversion.v94002;

import ch.veltavan.ivy.webservice.exec.cxf.internal.project.conversion.v94002.CxfMappingMigrator.WsClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

class CxfClientsLoader {
  private static final ObjectMapper YAML = new YAMLMapper();

  /**
   * load the relevant Java WS configs
   */
  static List<WsClient> wsConfigsOf(IProject project) {
    var wsConf = project.getFile("config/webservice-clients.yaml");
    var yamlConf = loadYaml(wsConf);
    return readCxfClients(yamlConf);
  }

  private static List<WsClient> readCxfClients(JsonNode wsConfig) {
    if (wsConfig == null) {
      return List.of();
    }
    var clients = wsConfig.get("WebServiceClients");
    if (clients == null) {
      return List.of();
    }
    // only take CXF configs
    var cxfClients = new ArrayList<WsClient>();
    // Each field under WebServiceClients is one client entry. Its key is ignored, and the id comes
    // from the entry's own Id value. The library match ignores case, so "cxf" also counts.
    clients.fields().forEachRemaining(e -> {
      var client = ofNode(e.getValue());
      if (client != null && "CXF".equalsIgnoreCase(client.library)) {
        cxfClients.add(client);
      }
    });
    return cxfClients;
  }

  private static JsonNode loadYaml(IFile wsConf) {
    try (var is = wsConf.getContents()) {
      return is == null ? null : YAML.readTree(is);
    } catch (Exception ex) {
      // Any read or parse failure comes back as null, which readCxfClients turns into an empty
      // list.
      return null;
    }
  }

  static WsClient ofNode(JsonNode node) {
    return new WsClient(
            text(node.get("Id")),
            text(node.get("ServiceClass")),
            text(node.get("WsCallLibrary")));
  }

  /**
   * Absent or non-text values become "", so ofNode never puts null into a WsClient field.
   */
  private static String text(JsonNode node) {
    return Optional.ofNullable(node)
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText)
            .orElse("");
  }
}
