package ch.veltavan.ivy.webservice.call;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Collects the XML namespaces whose types a WSDL declares: the target namespaces of the schemas
 * inside the WSDL and of the schemas these import or include, in the order they are found.
 */
public class NamespaceCollector {

  private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;

  /**
   * @param name the namespace
   * @param complexTypes names of the complex types the schemas declare in that namespace
   */
  public record Namespace(String name, List<String> complexTypes) {
  }

  private final Function<String, String> importedSchemaReader;
  private final Map<String, List<String>> namespaces = new LinkedHashMap<>();
  private final Set<String> readLocations = new HashSet<>();

  /**
   * @param importedSchemaReader reads the XML of a schema from the location that an import or
   *          include names
   */
  public NamespaceCollector(Function<String, String> importedSchemaReader) {
    this.importedSchemaReader = importedSchemaReader;
  }

  public List<Namespace> collect(String wsdlXml) throws Exception {
    Document wsdl = parse(wsdlXml);
    NodeList schemas = wsdl.getElementsByTagNameNS(XSD, "schema");
    for (int i = 0; i < schemas.getLength(); i++) {
      collectSchema((Element) schemas.item(i));
    }
    List<Namespace> result = new ArrayList<>();
    namespaces.forEach((name, types) -> result.add(new Namespace(name, types)));
    return result;
  }

  private void collectSchema(Element schema) throws Exception {
    String targetNamespace = schema.getAttribute("targetNamespace");
    List<String> types = null;
    if (StringUtils.isNotEmpty(targetNamespace)) {
      types = namespaces.computeIfAbsent(targetNamespace, ns -> new ArrayList<>());
    }
    for (Node child = schema.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof Element element) || !XSD.equals(element.getNamespaceURI())) {
        continue;
      }
      String kind = element.getLocalName();
      if ("complexType".equals(kind) && types != null) {
        types.add(element.getAttribute("name"));
      }
      else if ("import".equals(kind) || "include".equals(kind)) {
        readImportedSchema(element.getAttribute("schemaLocation"));
      }
    }
  }

  private void readImportedSchema(String location) throws Exception {
    // each location is read once, so schemas that import each other end
    if (StringUtils.isEmpty(location) || !readLocations.add(location)) {
      return;
    }
    String xml = importedSchemaReader.apply(location);
    if (xml == null) {
      return;
    }
    Element root = parse(xml).getDocumentElement();
    if (XSD.equals(root.getNamespaceURI()) && "schema".equals(root.getLocalName())) {
      collectSchema(root);
    }
  }

  static Document parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.parse(new InputSource(new StringReader(xml)));
  }
}
