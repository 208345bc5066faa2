/*
 * Converts a list of WsConfig client configurations to YAML text and back. serializer builds a
 * root map keyed WebServiceClients, stamps the latest schema version of WS_YAML into it, then
 * appends one client entry per config through WsClientYamlWriter, in list order. deserialize
 * parses the text, migrates the document to the latest schema with the same WS_YAML descriptor,
 * and hands it to WsClientYamlReader. Key holds the YAML key names that the writer and reader
 * share.
 */
package ch.veltavan.ivy.webservice.datamodel.io;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.ivy.yaml.restricted.node.MapBuilder;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.yaml.snakeyaml.nodes.Node;

public class WsClientSerializer
{
    /**
     * File descriptor whose schema version is written on save and used as the migration target on
     * load.
     */
    public static final YamlFile WS_YAML = YamlFile.APP.addSub("webservice-clients.json");

    public static String serializer(List<WsConfig> configs) throws IOException {
        var root = MapBuilder.createRoot("WebServiceClients", null);
        // Writes the version before any client is added, using the same descriptor that
        // deserialize later passes to YamlMigrator.
        new YamlSchema(root, WS_YAML).writeLatestVersion();
        var doc = new YamlDoc(root);
        for (var config : configs) {
            var writer = WsClientYamlWriter.append(doc, config.getName());
            writer.setDescription(config.getDescription());
            writer.setId(config.getId());
            writer.setServiceClass(config.getService().getServiceClass());
            writer.setIcon(config.getIcon());
            writer.setWsCallLibrary(config.getWsCallLibrary());
            writer.writeFeatures(config.getFeatures());
            // Copies the properties into a LinkedHashMap of name to raw value, which keeps the
            // config's order. If a name repeats, the last raw value wins but stays in the first
            // position.
            var test = new LinkedHashMap<String, String>();
            for (var prop : config.getProperties()) {
                test.put(prop.getName(), prop.getRaw());
            }
            writer.writeProperties(test);
            writer.writeService(config.getService());
            writer.writeCodeGen(config.getCodegen());
        }
        return new YamlWriter().serialize(doc.root);
    }

    public static List<WsConfig> deserialize(String content) {
        // Null text, or text the parser turns into no document, yields an empty immutable list
        // instead of an exception.
        if (content == null) {
            return List.of();
        }
        Node root = new YamlParser().parseDoc2(content);
        if (root == null) {
            return List.of();
        }
        var doc = new YamlDoc(root);
        // Migration runs before reading, so the reader only has to understand the latest key
        // layout.
        new YamlMigrator(doc, WS_YAML).migrateToLatest();
        return WsClientYamlReader.read(doc);
    }

    public interface Key {
      String CLIENTS = "WebServiceClients";

      String ENDPOINTS = "Endpoints";

      String ID = "Id";
      String ICON = "Icon";
      String FEATURES = "Features";
      String PROPERTIES = "Properties";
      String SERVICE_CLASS = "ServiceClass";
      String WSDL_URL = "WsdlUrl";
      String FRAMEWORK = "WsCallLibrary";

      String CODEGEN = "Codegen";
      String UNDERSCORE_NAMES = "UnderscoreNames";
      String NAMESPACE = "NamespacePackage";
    }
}
