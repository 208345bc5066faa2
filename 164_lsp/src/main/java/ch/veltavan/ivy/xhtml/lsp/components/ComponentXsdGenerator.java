/*
 * Builds XML Schema text that declares one element per component. Both public entry points sort
 * their components by name, ignoring case, and pass generateXsd a callback. generateXsd writes the
 * schema header, runs the callback on the shared StringBuilder and then closes the schema. Each
 * Ivy or JSF component is first turned into a list of Attribute records. appendComponent then
 * writes that list as an element with mixed content, one declaration per distinct attribute name
 * and a closing id attribute, with each attribute restricted by an enumeration of its possible
 * values.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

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
   * A null or empty list still yields a valid schema, with just the header and the closing tag.
   * Sorting by id, ignoring case, keeps the element order the same across calls whatever order the
   * list arrives in. The target namespace is fixed here, while the JSF variant takes it as a
   * parameter.
   */
  public static String generateIvyComponentXsd(List<IUserDialog> ivyComponents) {
    return generateXsd(xsd -> {
      if (ivyComponents != null && !ivyComponents.isEmpty()) {
        ivyComponents.stream()
            .sorted(Comparator.comparing(IUserDialog::getId, String.CASE_INSENSITIVE_ORDER))
            .forEach(component -> appendIvyComponentElement(xsd, component));
      }
    }, "http://veltavan.ch/jsf/component");
  }

  /**
   * Pairs the tag name used for the element with the parsed view, whose params() supply the
   * attribute declarations.
   */
  record JsfComponent(String name, ViewParser.Result component) {
  }

  public static String generateJsfComponentXsd(List<JsfComponent> jsfComponents,
      String targetNamespace) {

    return generateXsd(xsd -> {
      if (jsfComponents != null && !jsfComponents.isEmpty()) {
        jsfComponents.stream()
            .sorted(Comparator.comparing(JsfComponent::name, String.CASE_INSENSITIVE_ORDER))
            .forEach(component -> appendJsfComponentElement(xsd, component));
      }
    }, targetNamespace);
  }

  /**
   * The target namespace is put into the header through formatted() without escaping, so it must
   * already be valid inside a double-quoted XML attribute. Content written by the callback lands
   * between the header and the closing schema tag.
   */
  private static String generateXsd(Consumer<StringBuilder> contentAppender,
      String targetNamespace) {

    var xsd = new StringBuilder();

    xsd.append("""
        <?xml version="1.0" encoding="UTF-8"?>""")
        .append(NL)
        .append("""
            <xs:schema version="1.0" xml:lang="en" elementFormDefault="qualified" targetNamespace="%s" xmlns:xs="http://www.w3.org/2001/XMLSchema">"""
            .formatted(targetNamespace))
        .append(NL);

    contentAppender.accept(xsd);

    // close schema
    xsd.append("</xs:schema>");

    return xsd.toString();
  }

  /**
   * An empty possibleValues set produces an empty string restriction with no enumeration entries.
   */
  record Attribute(String name, String description, Set<String> possibleValues) {
  }

  private static void appendIvyComponentElement(StringBuilder xsd, IUserDialog component) {
    String componentId = component.getId();

    // The names are collected into a set, so a start method name that appears in several overloads
    // is listed and enumerated only once.
    Set<String> startMethods = component.getStartMethods().stream().map(IUdBaseDesc::getName)
        .collect(Collectors.toSet());
    // Input parameters of every start method are merged into one set of descriptors. Parameters
    // that share a name but are different descriptors both stay here and are reduced to one later
    // in appendComponent.
    Set<IUdMethodParameterDesc> methodParams = component.getStartMethods().stream()
        .flatMap(m -> m.getInputParameterDescriptions().stream()).collect(Collectors.toSet());

    var attributes = new ArrayList<Attribute>();
    // The description lists the names in set iteration order, while the enumeration written for
    // this attribute is sorted. The two can therefore show different orders.
    attributes.add(new Attribute("startMethod",
        "Name of the component start method. Possible values are: "
            + startMethods.stream().collect(Collectors.joining(", ")) + ". "
            + "The definition of this attribute is optional.",
        startMethods));
    // Order matters: startMethod comes first, then start-method parameters, then component
    // parameters. appendComponent keeps the first attribute for each name, so a parameter called
    // startMethod is dropped, and a component parameter that shares a name with a start-method
    // parameter is dropped too.
    attributes.addAll(
        methodParams.stream().map(param -> new Attribute(param.getName(), param.getDescription(),
            Set.of())).toList());
    attributes.addAll(component.componentParams().stream().map(param -> new Attribute(param.name(),
        param.description(), Set.of())).toList());
    appendComponent(xsd, componentId, attributes);
  }

  private static void appendJsfComponentElement(StringBuilder xsd, JsfComponent component) {
    String componentId = component.name();

    List<Attribute> attributes = component.component().params().stream()
        .map(attr -> new Attribute(attr.name(), attr.description(), Set.of())).toList();

    appendComponent(xsd, componentId, attributes);
  }


  /**
   * mixed="true" together with an unbounded lax xs:any lets the element hold text and any child
   * content. An "id" attribute is always appended after the given attributes. Attributes are
   * declared once per name; the first occurrence wins.
   */
  private static void appendComponent(StringBuilder xsd, String componentId,
      List<Attribute> attributes) {
    xsd.append("  <xs:element name=\"").append(escapeXmlAttr(componentId)).append("\">").append(NL);
    // @formatter:off
        xsd.append("    <xs:annotation><xs:documentation><![CDATA[").append(NL)
          .append("      <p>Component: ").append(componentId).append("</p>").append(NL)
          .append("    ]]></xs:documentation></xs:annotation>").append(NL);
        // @formatter:on
    xsd.append("    <xs:complexType mixed=\"true\">").append(NL);
    xsd.append("      <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">").append(NL)
        .append("        <xs:any processContents=\"lax\" />").append(NL)
        .append("      </xs:choice>").append(NL);
    // Seeding the set with "id" drops any caller attribute named id, so the fixed id declaration
    // written below is never duplicated. add() returns false for a repeated name, which is how the
    // filter keeps only the first occurrence.
    var seenNames = new HashSet<String>(Set.of("id"));
    attributes.stream().filter(attr -> seenNames.add(attr.name()))
        .forEach(attr -> appendAttribute(xsd, attr.name(), attr.description(),
            attr.possibleValues()));
    appendAttribute(xsd, "id", "The identifier of the component instance.", Set.of());
    xsd.append("    </xs:complexType>").append(NL);
    xsd.append("  </xs:element>").append(NL);
  }

  private static void appendAttribute(StringBuilder xsd, String attribute, String documentation,
      Set<String> values) {
    xsd.append("      <xs:attribute name=\"").append(attribute).append("\">").append(NL);
    // @formatter:off
        xsd.append("        <xs:annotation><xs:documentation><![CDATA[").append(NL)
        .append("          <p>" + escapeXmlAttr(documentation) + "</p>").append(NL)
        .append("        ]]></xs:documentation></xs:annotation>").append(NL);
        // @formatter:on
    appendEnumerationSimpleType(xsd, values);
    xsd.append("      </xs:attribute>").append(NL);
  }

  /**
   * An empty set writes a restriction on xs:string with no enumeration facets, which still accepts
   * any string. A non-empty set limits the attribute to exactly those values, written in
   * case-insensitive order.
   */
  private static void appendEnumerationSimpleType(StringBuilder xsd, Set<String> values) {
    xsd.append("        <xs:simpleType>").append(NL);
    xsd.append("          <xs:restriction base=\"xs:string\">").append(NL);
    for (String val : values.stream()
        .sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList())) {
      xsd.append("            <xs:enumeration value=\"").append(escapeXmlAttr(val)).append("\"/>").append(NL);
    }
    xsd.append("          </xs:restriction>").append(NL);
    xsd.append("        </xs:simpleType>").append(NL);
  }

  /**
   * Null becomes an empty string, so a missing description gives an empty paragraph instead of the
   * text "null".
   */
  private static String escapeXmlAttr(String value) {
    if (value == null) {
      return "";
    }
    // The ampersand is replaced first, so the entities added by the later replacements are not
    // escaped a second time. For example a<"b" becomes a&lt;&quot;b&quot;.
    return value.replace("&", "&amp;")
        .replace("\"", "&quot;")
        .replace("<", "&lt;")
        .replace(">", "&gt;");
  }
}
