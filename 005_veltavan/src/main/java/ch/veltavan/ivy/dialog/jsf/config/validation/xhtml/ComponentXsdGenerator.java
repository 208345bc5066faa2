/*
 * Produces XML Schema text that describes reusable components, so that editors can validate and
 * complete their tags. Ivy user dialogs go into the fixed IC namespace and composite components
 * into a namespace the caller supplies. Both paths share generateXsd for the schema envelope and
 * appendComponent for each element. Elements are emitted sorted case-insensitively by name, and
 * each accepts any content plus its parameter attributes, id and rendered. Attribute documentation
 * carries a "Type: <name>" line that AttributeTypeExtractor later reads back.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdBaseDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class ComponentXsdGenerator {
  
  private static final String NL = "\n";

  /**
   * Pairs the name used as the element name with the parsed view whose params become the element's
   * attributes.
   */
  public record JsfComponent(String name, ViewParser.Result component) {}
  
  /**
   * When possibleValues is non-empty, it becomes an enumeration that restricts the attribute's
   * value.
   */
  record Attribute(String name, String description, Set<String> possibleValues) {
    
  }

  public static String generateIvyComponentXsd(List<IUserDialog> ivyComponents) {

    return generateXsd(xsd -> {
        // A null or empty list still yields a valid schema that contains no elements.
        if (ivyComponents == null || ivyComponents.isEmpty()) {
          return;
        }
        ivyComponents.stream()
                .sorted(Comparator.comparing(IUserDialog::getId, String.CASE_INSENSITIVE_ORDER))
                .forEach(component -> appendIvyComponentElement(xsd, component));
      },
      ComponentUtil.IC_NAMESPACE);
  }

  public static String generateJsfComponentXsd(List<JsfComponent> jsfComponents, String targetNamespace) {
    return generateXsd(xsd -> {
        if (jsfComponents == null || jsfComponents.isEmpty()) {
          return;
        }
        jsfComponents.stream()
                .sorted(Comparator.comparing(JsfComponent::name, String.CASE_INSENSITIVE_ORDER))
                .forEach(component -> appendJsfComponentElement(xsd, component));
      },
      targetNamespace);
  }

  /**
   * The consumer writes the elements into the same builder, between the opening and closing schema
   * tags.
   */
  private static String generateXsd(Consumer<StringBuilder> contentAppender, String targetNamespace) {
    var xsd = new StringBuilder();
    xsd.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(NL);
    xsd.append("<xs:schema version=\"1.0\" xml:lang=\"en\" elementFormDefault=\"qualified\" targetNamespace=\"")
            .append(targetNamespace)
            .append("\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">")
            .append(NL);
    contentAppender.accept(xsd);
    xsd.append("</xs:schema>");
    return xsd.toString(); 
  }

  private static void appendIvyComponentElement(StringBuilder xsd, IUserDialog component) {
    var componentId = component.getId();
    // Collecting into a set makes duplicate start method names appear once. Their order in the
    // description text follows the set's iteration, while the enumeration below is sorted.
    var startMethods = component.getStartMethods().stream()
        .map(IUdBaseDesc::getName)
        .collect(Collectors.toSet());
    // Parameters of all start methods are merged; when several share a name, appendComponent keeps
    // whichever the set yields first.
    var methodParams = component.getStartMethods().stream()
        .flatMap(m -> m.getInputParameterDescriptions().stream())
        .collect(Collectors.toSet());
    var attributes = new ArrayList<Attribute>();
    // Added first so it wins over any parameter that is also named startMethod; its set of method
    // names becomes the allowed values.
    attributes.add(new Attribute("startMethod", "Name of the component start method. "
        + "Possible values are: "+startMethods.stream().collect(Collectors.joining(", "))+". "
        + "The definition of this attribute is optional.", startMethods));
    // Method parameters come before component parameters, so a method parameter wins when both
    // share a name.
    attributes.addAll(methodParams.stream().map(ComponentXsdGenerator::toAttribute).toList());
    attributes.addAll(component.componentParams().stream().map(ComponentXsdGenerator::toAttribute).toList());
    appendComponent(xsd, componentId, attributes);
  }

  private static Attribute toAttribute(IUdMethodParameterDesc param) {
    String descr = toDescription(param.getDescription(), param.getType());
    return new Attribute(param.getName(), descr, Set.of());
  }

  private static Attribute toAttribute(ViewParser.Param param) {
    String descr = toDescription(param.description(), param.type());
    return new Attribute(param.name(), descr, Set.of());
  }

  /**
   * Joins the trimmed description and the type with a newline. For example, (" Customer name ",
   * "String") gives "Customer name\nType: String", a blank description gives "Type: String", and
   * both blank give an empty string.
   */
  private static String toDescription(String description, String type) {
    var builder = new StringBuilder();
    if (description != null && !description.isBlank()) {
      builder.append(description.trim());
    }
    if (type != null && !type.isBlank()) {
      if(!builder.isEmpty()) {
        builder.append("\n");
      }
      builder.append(AttributeTypeExtractor.TYPE_PREFIX);
      builder.append(' ');
      builder.append(type);
    }
    return builder.toString();
  }

  /**
   * Composite components declare only their view params, so no startMethod attribute is added for
   * them.
   */
  private static void appendJsfComponentElement(StringBuilder xsd, JsfComponent component) {
    String componentId = component.name();
    var attributes = new ArrayList<Attribute>(component.component().params().stream()
            .map(ComponentXsdGenerator::toAttribute)
            .toList());
    appendComponent(xsd, componentId, attributes);
  }

  /**
   * Every element accepts mixed content and any child elements with lax validation. "id" and
   * "rendered" are always added after the given attributes. Attributes are declared once per name;
   * the first occurrence wins.
   */
  private static void appendComponent(StringBuilder xsd, String componentId, List<Attribute> attributes) {
    xsd.append("  <xs:element name=\"").append(escapeXmlAttr(componentId)).append("\">").append(NL);
    xsd.append("    <xs:annotation><xs:documentation><![CDATA[").append(NL)
            .append("      <p>Component: ").append(componentId).append("</p>").append(NL)
            .append("    ]]></xs:documentation></xs:annotation>").append(NL);
    xsd.append("    <xs:complexType mixed=\"true\">").append(NL);
    xsd.append("      <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">").append(NL);
    xsd.append("        <xs:any processContents=\"lax\" />").append(NL);
    xsd.append("      </xs:choice>").append(NL);
    // Seeding the set with id and rendered drops any given attribute of those names, so each is
    // declared exactly once, by the two calls below.
    var seenNames = new HashSet<String>(Set.of("id", "rendered"));
    attributes.stream().filter(attr -> seenNames.add(attr.name()))
            .forEach(attr -> appendAttribute(xsd, attr.name(), attr.description(), attr.possibleValues()));
    appendAttribute(xsd, "id", "The identifier of the component instance.", Set.of());
    appendAttribute(xsd, "rendered", "Boolean value to specify the rendering of the component, when set to false component will not be rendered.", Set.of());
    xsd.append("    </xs:complexType>").append(NL);
    xsd.append("  </xs:element>").append(NL);
  }
  
  
  private static void appendAttribute(StringBuilder xsd, String attribute, String documentation, Set<String> values) {
    xsd.append("      <xs:attribute name=\"").append(attribute).append("\">").append(NL);
    xsd.append("        <xs:annotation><xs:documentation><![CDATA[").append(NL)
            .append("          <p>"+escapeXmlAttr(documentation)+"</p>").append(NL)
            .append("        ]]></xs:documentation></xs:annotation>").append(NL);
    appendEnumerationSimpleType(xsd, values);
    xsd.append("      </xs:attribute>").append(NL);
  }

  /**
   * With no values the restriction has no facets, so any string is allowed.
   */
  private static void appendEnumerationSimpleType(StringBuilder xsd, Set<String> values) {
    xsd.append("        <xs:simpleType>").append(NL);
    xsd.append("          <xs:restriction base=\"xs:string\">").append(NL);
    // Sorting keeps the generated schema stable between runs even though the values come from
    // unordered sets.
    for (String val : values.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList())) {
      xsd.append("            <xs:enumeration value=\"").append(escapeXmlAttr(val)).append("\"/>").append(NL);
    }
    xsd.append("          </xs:restriction>").append(NL);
    xsd.append("        </xs:simpleType>").append(NL);
  }

  private static String escapeXmlAttr(String value) {
    if (value == null) {
      return "";
    }
    // The & must be replaced first; otherwise the & in the entities produced by the later
    // replacements would be escaped again.
    return value
            .replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("<", "&lt;")
            .replace(">", "&gt;");
  }
}
