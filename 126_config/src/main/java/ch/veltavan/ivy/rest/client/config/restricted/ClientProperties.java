package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Contact point to read client properties. Only properties that are
 * not passwords are regarded.
 */
public class ClientProperties
{
  /**
   * Application property keys must start with this prefix to reach the clients.
   */
  public static final String PREFIX = "PATH.";
  
  private final Map<String, Object> props;

  public static ClientProperties config(IRestClientConfig config)
  {
    return new ClientProperties(readProps(config));
  }

  public static ClientProperties application(Map<String, String> props)
  {
    return new ClientProperties(clientProps(props));
  }
  
  /**
   * Password properties are dropped. A duplicate name throws IllegalStateException from
   * Collectors.toMap.
   */
  private static Map<String, Object> readProps(IRestClientConfig client)
  {
    return client.getProperties().stream()
            .filter(property -> !property.isPassword())
            .collect(Collectors.toMap(IRestProperty::getName, IRestProperty::getValue));
  }

  /**
   * Example: "PATH.id" becomes "id". Keys without the prefix are dropped. Stripping one fixed
   * prefix cannot make two keys collide.
   */
  public static Map<String, Object> clientProps(Map<String, String> props)
  {
    return props.entrySet().stream()
            // take only value that are *for* the rest clients
            .filter(entry -> entry.getKey().startsWith(PREFIX))
            // strip out the prefix
            .collect(Collectors.toMap(entry -> entry.getKey().substring(PREFIX.length()), Map.Entry::getValue));
  }

  private ClientProperties(Map<String, Object> props)
  {
    this.props = props;
  }

  /**
   * Read-only view over the map itself, not a copy.
   */
  public Map<String, Object> getPathTemplates()
  {
    return Collections.unmodifiableMap(props);
  }

  public static Mappings merge(Mappings elementTemplates, Map<String, Object> clientPathProps)
  {
    List<Mapping> clientRdmTemplates = toMappings(clientPathProps);
    return merge(elementTemplates, clientRdmTemplates);
  }
  
  public static List<Mapping> toMappings(Map<String, Object> clientPathProps)
  {
    return clientPathProps.entrySet().stream()
        .map(entry -> new Mapping(entry.getKey(), stringify(entry.getValue())))
        .collect(Collectors.toList());
  }
  
  /**
   * Example: 42 becomes "\"42\"", with the quotes part of the text. null stays null.
   */
  private static String stringify(Object value)
  {
    if (value == null)
    {
      return null;
    }
    return "\""+value.toString()+"\"";
  }
  
  /**
   * <p>
   * Merges the <code>client</code> process mappings into the <code>element</code>
   * If a path is defined in both attributes, the client setting will be ignored.
   * </p>
   * <p>
   * Clients are not allowed to update a certain path.
   * </p>
   * 
   * @param element mappings
   * @param client mappings
   * @return a merged version
   */
  private static Mappings merge(Mappings element, List<Mapping> client)
  {
    // add and replace return the updated Mappings, so paths must be reassigned after each call.
    Mappings paths = element;
    for (Mapping clientPath : client)
    {
      Mapping existing = paths.findMapping(clientPath.getLeftSide());
      // A path unknown to the element is taken from the client.
      if (existing == null)
      {
        paths = paths.add(clientPath);
      }
      else if (!existing.hasAssignment())
      {
        paths = paths.replace(existing, clientPath.getRightSide());
      }
    }
    return paths;
  }
  
}
