/*
 * Collects path template values for a REST client, either from a client configuration's
 * non-password properties or from application properties whose keys start with PATH., and turns
 * them into quoted-string mappings that are merged into an element's mappings. The factory methods
 * wrap the gathered map. toMappings and merge are static and work on any such map, including the
 * view from getPathTemplates.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ClientProperties {

  /**
   * Only application keys with this prefix are kept, and the prefix is cut off, so PATH.id becomes
   * id.
   */
  public static final String PREFIX = "PATH.";

  private final Map<String, Object> props;

  public static ClientProperties config(IRestClientConfig config) {
    return new ClientProperties(readProps(config));
  }

  public static ClientProperties application(Map<String, String> props) {
    return new ClientProperties(clientProps(props));
  }

  private static Map<String, Object> readProps(IRestClientConfig client) {
    // Password properties are left out, so their values never reach the templates. Duplicate
    // property names make toMap throw IllegalStateException.
    return client.getProperties()
      .stream()
      .filter(property -> !property.isPassword())
      .collect(Collectors.toMap(IRestProperty::getName, IRestProperty::getValue));
  }

  public static Map<String, Object> clientProps(Map<String, String> props) {
    return props.entrySet().stream()
      .filter(entry -> entry.getKey().startsWith(PREFIX))
      .collect(Collectors.toMap(
        entry -> entry.getKey().substring(PREFIX.length()),
        Map.Entry::getValue));
  }

  private ClientProperties(Map<String, Object> props) {
    this.props = props;
  }

  public Map<String, Object> getPathTemplates() {
    return Collections.unmodifiableMap(props);
  }

  public static Mappings merge(Mappings elementTemplates, Map<String, Object> clientPathProps) {
    List<Mapping> clientRdmTemplates = toMappings(clientPathProps);
    return merge(elementTemplates, clientRdmTemplates);
  }

  public static List<Mapping> toMappings(Map<String, Object> clientPathProps) {
    return clientPathProps.entrySet().stream()
        .map(entry -> new Mapping(entry.getKey(), stringify(entry.getValue())))
        .collect(Collectors.toList());
  }

  private static String stringify(Object value) {
    if (value == null) {
      return null;
    }
    // A value of 42 becomes the string "42", quotes included, on the mapping's right side.
    return '"'+value.toString()+'"';
  }

  /**
   * Client values only fill gaps: missing mappings are added, and unassigned ones get the client
   * value. Assigned ones are kept, and each add or replace result is reassigned to paths.
   */
  private static Mappings merge(Mappings element, List<Mapping> client) {
    Mappings paths = element;
    for (Mapping clientPath : client) {
      Mapping existing = paths.findMapping(clientPath.getLeftSide());
      if (existing == null) {
        paths = paths.add(clientPath);
        continue;
      }

      if (!existing.hasAssignment()) {
        paths = paths.replace(existing, clientPath.getRightSide());
      }
    }
    return paths;
  }

}
