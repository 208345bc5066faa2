/*
 * Collects extension class names from plugin.xml files found on the classpath and in development
 * project directories, and serves them grouped by extension point name. start() gathers the file
 * URLs, parses each one with the shared DOM builder and fills the extensionPoints map.
 * getExtensionDefinitions only reads that map, so it returns empty lists until start() has run.
 * stop() empties the map again. Only points whose name begins with "ch.veltavan." are recorded.
 */
package ch.veltavan.ivy.extension.internal.provider;

import ch.veltavan.ivy.extension.internal.IvyExtensionDefinition;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads extension definitions from plugin.xml files in the classpath and in development project directories
 */
@SuppressWarnings("restriction")
public class PluginXmlFileExtensionProvider extends AbstractExtensionPointProvider
{
  protected static final String PLUGIN_XML_FILE_NAME = "plugin.xml";
  private static final Logger LOGGER = Logger.getClassLogger(PluginXmlFileExtensionProvider.class);

  /**
   * Maps each extension point name to its class names in the order they were parsed; a class
   * listed twice is kept twice. It is filled by start() and cleared by stop().
   */
  private final Map<String, List<String>> extensionPoints = new HashMap<>();
  /**
   * Built once in the constructor and reused for every file parsed in start().
   */
  private final DocumentBuilder documentBuilder;

  public PluginXmlFileExtensionProvider()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // no external entities or DTDs are resolved while parsing
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setExpandEntityReferences(false);
      this.documentBuilder = factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException ex)
    {
      // A parser configuration failure is rethrown unchecked, so the provider cannot be
      // constructed at all.
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  public <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface, String eclipseExtensionPointName)
  {
    // The lookup uses only the point name; extensionInterface appears here only in the debug
    // message.
    List<String> extensionsClasses = extensionPoints.get(eclipseExtensionPointName);
    if (extensionsClasses == null)
    {
      // An unknown point, or a call before start(), yields an empty list.
      return Collections.emptyList();
    }
    List<IvyExtensionDefinition<T>> extensionDefinitions = new ArrayList<>(extensionsClasses.size());
    for (String extensionClass : extensionsClasses)
    {
      LOGGER.debug("Found extension definition [class={0}] for extension point {1}", extensionClass, extensionInterface.getName());
      // Each stored class name becomes one definition through the inherited createExtension,
      // always with "engine" as its first argument.
      IvyExtensionDefinition<T> extensionDefinition = createExtension("engine", extensionClass);
      extensionDefinitions.add(extensionDefinition);
    }
    return extensionDefinitions;
  }

  @Override
  public void start() throws Exception
  {
    // The URLs come from a HashSet, so the files are parsed in no fixed order, and the class order
    // within a point follows that iteration.
    Set<URL> pluginXmlResources = getPluginXmlResources();
    for (URL pluginXmlResource : pluginXmlResources)
    {
      // Each stream is closed after parsing. A parse or read error ends start() early, but entries
      // from files already parsed stay in the map.
      try(InputStream pluginXmlStream = pluginXmlResource.openStream())
      {
        LOGGER.debug("Found extensions configuration file {0}", pluginXmlResource);
        parseStream(pluginXmlStream);
      }
    }
  }

  private Set<URL> getPluginXmlResources() throws IOException
  {
    var pluginXmlResources = new HashSet<URL>();
    addFromClasspath(pluginXmlResources);
    addFromDevProjectDirectories(pluginXmlResources);
    pluginXmlResources.isEmpty();
    return pluginXmlResources;
  }

  private void addFromClasspath(Set<URL> pluginXmlResources) throws IOException
  {
    // Finds every plugin.xml at the root of any classpath entry visible to this class's loader, in
    // jars as well as directories.
    pluginXmlResources.addAll(Collections.list(getClass().getClassLoader().getResources(PLUGIN_XML_FILE_NAME)));
  }

  private void addFromDevProjectDirectories(Set<URL> pluginXmlResources) throws MalformedURLException
  {
    for (Path devProjectDir : getDevProjectDirectories())
    {
      Path pluginXmlFile = devProjectDir.resolve(PLUGIN_XML_FILE_NAME);
      // Project directories without a plugin.xml are skipped.
      if (Files.exists(pluginXmlFile))
      {
        URL url = pluginXmlFile.toFile().toURI().toURL();
        pluginXmlResources.add(url);
      }
    }
  }

  private Set<Path> getDevProjectDirectories()
  {
    var classpath = System.getProperty("java.class.path");
    // Splits the classpath on the platform separator. Entries that map to the same project
    // directory collapse into one Path in the set.
    return Stream.of(classpath.split(File.pathSeparator))
            .map(this::getDevProjectDirectory)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
  }

  private Path getDevProjectDirectory(String pathEntry)
  {
    Path projectDir = Path.of(pathEntry);
    if (!Files.isDirectory(projectDir))
    {
      return null;
    }
    // Path.endsWith compares whole name elements, so "/w/p/target/classes" passes and
    // "/w/p/target/test-classes" is rejected.
    if (!projectDir.endsWith("classes"))
    {
      return null;
    }
    // For example, "/w/p/target/classes" becomes "/w/p/target" and then "/w/p", while
    // "/w/p/classes" becomes "/w/p" directly. That directory counts only if it holds a .project
    // file.
    projectDir = projectDir.getParent();
    if (projectDir.endsWith("target"))
    {
      projectDir = projectDir.getParent();
    }
    Path projectFile = projectDir.resolve(".project");
    if (!Files.exists(projectFile))
    {
      return null;
    }
    return projectDir;
  }

  /**
   * Parses the plugin.xml file, looks for extension elements and adds the extension classes
   * to the known extension points list.
   */
  private void parseStream(InputStream stream) throws SAXException, IOException
  {
    Document document = documentBuilder.parse(stream);
    List<Element> extensionElements = getExtensionElementsFrom(document);
    for (Element extensionElement : extensionElements)
    {
      String extensionPointName = getIvyExtensionPointNameFrom(extensionElement);
      if (extensionPointName == null)
      {
        continue;
      }
      // Every child element is taken as a class holder, whatever its tag name.
      List<Element> extensionClassElements = getExtensionClassElementsFrom(extensionElement);
      for (Element extensionClassElement : extensionClassElements)
      {
        String className = getClassNameFrom(extensionClassElement);
        // Children with a missing or blank class attribute add nothing.
        if (StringUtils.isBlank(className))
        {
          continue;
        }
        addToExtensionPoints(extensionPointName, className);
      }
    }
  }

  @SuppressWarnings("metrics/nocommentline")
  private List<Element> getExtensionElementsFrom(Document document)
  {
    List<Element> extensionElements = new ArrayList<>();
    // getElementsByTagName finds "extension" elements at any depth, in document order, not only
    // direct children of the root.
    NodeList nodeList = document.getElementsByTagName("extension");
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      Node node = nodeList.item(i);
      if (node instanceof Element)
      {
        extensionElements.add((Element) node);
      }
    }
    return extensionElements;
  }

  private String getIvyExtensionPointNameFrom(Element extensionElement)
  {
    if (!extensionElement.hasAttributes())
    {
      return null;
    }
    // Reads the point attribute. Elements without it are skipped by the caller.
    Node pointItem = extensionElement.getAttributes().getNamedItem("point");
    if (pointItem == null)
    {
      return null;
    }
    String point = pointItem.getTextContent();
    // Points outside the "ch.veltavan." prefix are ignored, and so is an empty point value.
    if (StringUtils.startsWith(point, "ch.veltavan."))
    {
      return point;
    }
    return null;
  }

  private String getClassNameFrom(Element extensionClassElement)
  {
    if (!extensionClassElement.hasAttributes())
    {
      return null;
    }
    Node classItem = extensionClassElement.getAttributes().getNamedItem("class");
    if (classItem == null)
    {
      return null;
    }
    return classItem.getTextContent();
  }

  @SuppressWarnings("metrics/nocommentline")
  private List<Element> getExtensionClassElementsFrom(Element extensionElement)
  {
    List<Element> extensionClassElements = new ArrayList<>();
    // Only direct children are examined. Text and comment nodes are dropped by the Element check.
    NodeList childNodes = extensionElement.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      Node child = childNodes.item(i);
      if (child instanceof Element)
      {
        extensionClassElements.add((Element) child);
      }
    }
    return extensionClassElements;
  }

  private void addToExtensionPoints(String extensionPointName, String className)
  {
    // The list for a point is created on its first class and then only appended to, without
    // removing duplicates.
    List<String> classes = extensionPoints.computeIfAbsent(extensionPointName, it -> new ArrayList<>());
    classes.add(className);
  }

  @Override
  public void stop()
  {
    // Drops every entry. Calling start() again re-reads all files from scratch.
    this.extensionPoints.clear();
  }
}
