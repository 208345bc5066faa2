/*
 * Builds a map from extension point name to implementing class names by parsing every plugin.xml
 * it can find, then answers lookups from that map. The constructor sets up an XML parser without
 * external entities or external DTD loading, then runs load. load gathers plugin.xml URLs from the
 * class path root and from development project directories and parses each one into the map.
 * getExtensionDefinitions only reads the finished map and turns each class name into a definition
 * through the class path loader. Any I/O or parse failure aborts construction with a
 * RuntimeException.
 */
package ch.veltavan.ivy.extension.internal.java;

import ch.veltavan.ivy.extension.internal.ExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.IExtensionClassLoader;
import ch.veltavan.ivy.extension.internal.IvyExtensionDefinition;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PluginXmlFileExtensionProvider implements ExtensionPointProvider {

  private static final Logger LOGGER = Logger.getClassLogger(PluginXmlFileExtensionProvider.class);
  private static final String PLUGIN_XML_FILE_NAME = "plugin.xml";
  private final IExtensionClassLoader loader;

  /**
   * Keys are point names such as "ch.veltavan.x.IFoo" and values are class names in the order they
   * were parsed; a class listed twice appears twice.
   */
  private final Map<String, List<String>> extensionPoints = new HashMap<>();
  private final DocumentBuilder documentBuilder;

  public PluginXmlFileExtensionProvider() {
    loader = new ClasspathExtensionClassLoader();
    try {
      var factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      documentBuilder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException ex) {
      throw new RuntimeException(ex);
    }
    // Must run last, because parseStream needs documentBuilder already set.
    load();
  }

  @Override
  public <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface) {
    // The lookup key is the interface's fully qualified name, so a point "ch.veltavan.a.IB" serves
    // only interface ch.veltavan.a.IB.
    var classes = extensionPoints.get(extensionInterface.getName());
    if (classes == null) {
      // An interface with no registered point gets an empty, immutable list instead of null.
      return List.of();
    }

    var definitions = new ArrayList<IvyExtensionDefinition<T>>(classes.size());
    for (String clazz : classes) {
      LOGGER.debug("Found extension definition [class={0}] for extension point {1}", clazz,
              extensionInterface.getName());
      // The bundle name "engine" is fixed, and the class path loader's getExtensionClass does not
      // use the bundle name.
      var extensionDefinition = loader.<T> createExtension("engine", clazz);
      definitions.add(extensionDefinition);
    }

    return definitions;
  }

  private void load() {
    try {
      // A HashSet drops a URL found twice, but its iteration order is unspecified, so the order of
      // classes across different files is not fixed.
      Set<URL> pluginXmlResources = getPluginXmlResources();
      for (URL pluginXmlResource : pluginXmlResources) {
        // The try-with-resources block closes each stream, even when parsing fails; one bad file
        // stops the whole load.
        try(var inputStream = pluginXmlResource.openStream()) {
          LOGGER.debug("Found extensions configuration file {0}", pluginXmlResource);
          parseStream(inputStream);
        }
      }
    } catch (IOException | SAXException ex) {
      throw new RuntimeException(ex);
    }
  }

  private Set<URL> getPluginXmlResources() throws IOException {
    HashSet<URL> pluginXmlResources = new HashSet<>();
  
    addFromClasspath(pluginXmlResources);
    addFromDevProjectDirectories(pluginXmlResources);
    pluginXmlResources.isEmpty();
  
    return pluginXmlResources;
  }
  
  private void addFromClasspath(Set<URL> pluginXmlResources) throws IOException {
    // Collects every plugin.xml at a class path root visible to this class's loader, across all
    // jars and directories.
    var resources = getClass().getClassLoader().getResources(PLUGIN_XML_FILE_NAME);
    pluginXmlResources.addAll(Collections.list(resources));
  }
  
  /**
   * A project's own plugin.xml sits beside its compiled classes, not inside them, so it is
   * resolved from the project directory.
   */
  private void addFromDevProjectDirectories(Set<URL> pluginXmlResources) throws MalformedURLException {
    for (Path devProjectDir : getDevProjectDirectories()) {
      Path pluginXmlFile = devProjectDir.resolve(PLUGIN_XML_FILE_NAME);
      if (Files.exists(pluginXmlFile)) {
        URL url = pluginXmlFile.toFile().toURI().toURL();
        pluginXmlResources.add(url);
      }
    }
  }
  
  private Set<Path> getDevProjectDirectories() {
    var classpath = System.getProperty("java.class.path");
    // The JVM class path is split with the platform separator, such as ':' or ';', and each entry
    // is tested on its own.
    return Stream.of(classpath.split(File.pathSeparator))
        .map(this::getDevProjectDirectory)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
  }
  
  /**
   * A class path entry belongs to a development project if it is a "classes"
   * directory (optionally below "target") whose project directory contains a
   * ".project" file.
   */
  private Path getDevProjectDirectory(String pathEntry) {
    // Example: "/ws/eng/target/classes" moves up to "/ws/eng/target", then to "/ws/eng", and is
    // kept only if "/ws/eng/.project" exists; "/ws/eng/classes" goes straight to "/ws/eng".
    Path projectDir = Path.of(pathEntry);
    if (!Files.isDirectory(projectDir)) {
      return null;
    }
    // Path.endsWith compares whole name elements, so "myclasses" does not match.
    if (!projectDir.endsWith("classes")) {
      return null;
    }
    projectDir = projectDir.getParent();
    if (projectDir.endsWith("target")) {
      projectDir = projectDir.getParent();
    }
    Path projectFile = projectDir.resolve(".project");
    if (!Files.exists(projectFile)) {
      return null;
    }
    return projectDir;
  }
  
  private void parseStream(InputStream stream) throws SAXException, IOException {
    Document document = documentBuilder.parse(stream);
    List<Element> extensionElements = getExtensionElementsFrom(document);
    for (Element extensionElement : extensionElements) {
      String extensionPointName = getIvyExtensionPointNameFrom(extensionElement);
      if (extensionPointName == null) {
        continue;
      }
      List<Element> extensionClassElements = getExtensionClassElementsFrom(extensionElement);
      for (Element extensionClassElement : extensionClassElements) {
        String className = getClassNameFrom(extensionClassElement);
        // Blank values are skipped, including null from a missing attribute, "", and
        // whitespace-only text.
        if (StringUtils.isBlank(className)) {
          continue;
        }
        addToExtensionPoints(extensionPointName, className);
      }
    }
  }

  private List<Element> getExtensionElementsFrom(Document document) {
    var elements = new ArrayList<Element>();
    // Finds "extension" elements at any depth in the file, in document order.
    var nodeList = document.getElementsByTagName("extension");
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if (node instanceof Element element) {
        elements.add(element);
      }
    }
    return elements;
  }

  private String getIvyExtensionPointNameFrom(Element extensionElement) {
    if (!extensionElement.hasAttributes()) {
      return null;
    }
    var pointItem = extensionElement.getAttributes().getNamedItem("point");
    if (pointItem == null) {
      return null;
    }
    var point = pointItem.getTextContent();
    // Only case-sensitive "ch.veltavan." points are kept; extensions for other points are skipped.
    if (!Strings.CS.startsWith(point, "ch.veltavan.")) {
      return null;
    }
    return point;
  }

  private String getClassNameFrom(Element extensionClassElement) {
    if (!extensionClassElement.hasAttributes()) {
      return null;
    }
    var classItem = extensionClassElement.getAttributes().getNamedItem("class");
    if (classItem == null) {
      return null;
    }
    return classItem.getTextContent();
  }

  /**
   * Only direct children are taken, and any element child counts whatever its tag; those without a
   * class attribute drop out later at the blank check.
   */
  private List<Element> getExtensionClassElementsFrom(Element extensionElement) {
    var elements = new ArrayList<Element>();
    var childNodes = extensionElement.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      var child = childNodes.item(i);
      if (child instanceof Element element) {
        elements.add(element);
      }
    }
    return elements;
  }

  private void addToExtensionPoints(String extensionPointName, String className) {
    // A list is created on the first class for a point, so a point with no usable class never
    // becomes a map key.
    List<String> classes = extensionPoints.computeIfAbsent(extensionPointName, it -> new ArrayList<>());
    classes.add(className);
  }
}
