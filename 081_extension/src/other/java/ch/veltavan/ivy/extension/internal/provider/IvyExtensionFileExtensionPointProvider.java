/*
 * Collects extension declarations from XML configuration files and turns the ones for a requested
 * interface into extension definitions. start asks the file access for configuration files,
 * passing a suffix filter for .extensions and a name filter for extensions. It validates each file
 * against the bundled XSD and unmarshals it with JAXB into an ExtensionPoints model held in
 * memory, and stop drops those models. getExtensionDefinitions searches only the held models, so
 * before start or after stop it returns an empty list. Each match is instantiated through the
 * inherited createExtension, which records load failures inside the definition.
 */
package ch.veltavan.ivy.extension.internal.provider;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.extension.internal.IvyExtensionDefinition;
import ch.veltavan.ivy.extension.internal.model.Extension;
import ch.veltavan.ivy.extension.internal.model.ExtensionPoint;
import ch.veltavan.ivy.extension.internal.model.ExtensionPoints;
import ch.veltavan.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Delegates extension resolving to the {@code [xxx].extensions} files in config.  
 * Including support for {@code extensions} folder.
 */
public class IvyExtensionFileExtensionPointProvider extends AbstractExtensionPointProvider
{
  private static final String EXTENSIONS_FILE_EXTENSION = ".extensions";
  /**
   * Serves both as the JAXB context path and, with dots replaced by slashes, as the resource
   * folder of extension.xsd.
   */
  private static final String GENERATED_CLASSES_PACKAGE = "ch.veltavan.ivy.extension.internal.model";
  private static final Logger LOGGER = Logger.getClassLogger(IvyExtensionFileExtensionPointProvider.class);
  
  @Inject
  private IFileAccess fileAccess;

  private JAXBContext jaxbContext;
  private Schema extensionsXmlFileSchema;
  /**
   * Holds one model per parsed file, in parsing order. start appends without clearing, so calling
   * start twice without stop lists every extension twice.
   */
  private List<ExtensionPoints> extensionPointModels = new ArrayList<>();
  
  @Override
  public <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface,
          String eclipseExtensionPointName)
  {
    List<IvyExtensionDefinition<T>> extensionDefinitions = new ArrayList<>();    
    for (Extension extension : getExtensions(extensionInterface)) {
      String className = extension.getClazz();
      String bundleName = extension.getBundle();
      LOGGER.debug("Found extension definition [class={0}, bundle={1}] for extension point {2}",
              className, bundleName, extensionInterface.getName());
      IvyExtensionDefinition<T> extensionDefinition = createExtension(bundleName, className);
      extensionDefinitions.add(extensionDefinition);
    }
    return extensionDefinitions;
  }

  private List<Extension> getExtensions(Class<?> extensionInterface)
  {
    List<Extension> extensions = new ArrayList<>();
    for (ExtensionPoints extensionPointModel : extensionPointModels) {
      for (ExtensionPoint extensionPoint : extensionPointModel.getExtensionPoints()) {
        // The interface attribute is compared with Class.getName, so a nested interface must be
        // written with a dollar sign, e.g. a.B$C. Matching points from all files contribute, and
        // duplicates are kept.
        if (extensionInterface.getName().equals(extensionPoint.getInterface())) {
          extensions.addAll(extensionPoint.getExtensions());
        }
      }
    }
    return extensions;
  }

  @Override
  public void start() throws Exception
  {
    Collection<File> files;
    // How the two filters combine is decided by the file access; its result is cast to a
    // collection of files.
    files = (Collection<File>)fileAccess.getConfigurationFiles(new SuffixFileFilter(EXTENSIONS_FILE_EXTENSION), new NameFileFilter("extensions"));
    for (File file : files) {
      // An invalid or unreadable file ends start with its exception, and the files parsed before
      // it stay in the model list.
      parseFile(file);
    }
  }
  
  @Override
  public void stop()
  {
    extensionPointModels.clear();
  }

  private void parseFile(File file) throws JAXBException, SAXException, ParserConfigurationException{
    LOGGER.debug("Found extensions configuration file {0}", file.getPath());
    // With the schema set, unmarshalling throws for a non-conforming file, e.g. an extension
    // element lacking its required class or bundle attribute.
    Unmarshaller unmarshaller = getJaxbContext().createUnmarshaller();
    unmarshaller.setSchema(getExtensionsXmlFileSchema());
    // parse without resolving external entities
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    // JAXB binding and schema validation need namespace-aware SAX events to match elements
    // correctly.
    parserFactory.setNamespaceAware(true);
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    XMLReader reader = parserFactory.newSAXParser().getXMLReader();
    ExtensionPoints extPoints = (ExtensionPoints) unmarshaller.unmarshal(
            new SAXSource(reader, new InputSource(file.toURI().toString())));
    // Reached only after a complete, valid parse, so a failing file adds nothing.
    extensionPointModels.add(extPoints);
  }

  private JAXBContext getJaxbContext()
          throws JAXBException
  {
    // Created once, lazily, with the loader of this provider so the model classes and
    // ObjectFactory of that package can be found.
    if (jaxbContext == null) {
      jaxbContext = JAXBContext.newInstance(GENERATED_CLASSES_PACKAGE,
              getClass().getClassLoader());
    }
    return jaxbContext;
  }

  
  public Schema getExtensionsXmlFileSchema() throws SAXException
  {
    // Built once and reused for every file. The resource path is the model package as a folder,
    // e.g. ch/veltavan/ivy/extension/internal/model/extension.xsd.
    if (extensionsXmlFileSchema==null) {
    SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    extensionsXmlFileSchema = schemaFactory.newSchema(
            getClass().getClassLoader().getResource(GENERATED_CLASSES_PACKAGE.replace('.', '/')+"/extension.xsd"));
    }
    return extensionsXmlFileSchema;
  }
  
}
