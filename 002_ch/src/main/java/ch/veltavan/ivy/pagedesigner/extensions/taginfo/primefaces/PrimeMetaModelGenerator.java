/*
 * Command-line tool that reads the two PrimeFaces tag library descriptors from the classpath. For
 * each one it writes three files under metadata/generated in a root directory: an attributes meta
 * model XML, a properties file of attribute category labels, and a palette style XML. Each taglib
 * is parsed once with PrimeEnrichmentStrategy, and the same parser feeds both XML writers. An
 * IOException aborts the run, is logged, and ends the process with status 1.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.primefaces;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.MetaModelWriter;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.PageDesignerModelEnrichmentStrategy;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TagLibParser;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.jst.jsf.common.metadata.Model;

public final class PrimeMetaModelGenerator {

  private static final Logger LOGGER = Logger.getLogger(PrimeMetaModelGenerator.class);
  /**
   * Header written into each generated XML file; it names this class so readers know which
   * generator to rerun.
   */
  private static final String COMMENT = //
      "  All contents in this file were automatically created by interpreting the primefaces-p.taglib.xml.\n"//
          + "  If the definitions are outdated, use the " + PrimeMetaModelGenerator.class.getSimpleName() + " to regenerate it's content!\n"//
          + "\n"//
          + "  @generator " + PrimeMetaModelGenerator.class.getName();

  /**
   * Built once at class load; the same six category labels are written for every taglib prefix.
   */
  private static final Properties ATTRIBUTES_PROPERTIES = createAttributesProperties();

  /**
   * Prefix put directly in front of the relative output paths; an empty value resolves them
   * against the working directory.
   */
  private final String rootDir;

  private PrimeMetaModelGenerator(String rootDir) {
    // Null is turned into "" so that concatenation never produces a path starting with "null".
    this.rootDir = (rootDir == null) ? "" : rootDir;
  }

  /**
   * First Argument is used as base directory to store all meta model files. Can be called in ivy with
   * PrimeMetaModelGenerator.main(new String[] { "" }); This will lead to the meta model files being generated in the working
   * directory of the java process.
   */
  public static void main(String[] args) {
    String rootDir = "";
    // A slash is appended because rootDir is concatenated directly: "out" becomes "out/", giving
    // "out/metadata/generated/primefaces_attributes.xml"; an empty argument stays empty.
    if (args.length > 0) {
      rootDir = (args[0].isEmpty() || args[0].endsWith("/")) ? args[0] : args[0] + "/";
    }

    PrimeMetaModelGenerator generator = new PrimeMetaModelGenerator(rootDir);

    try {
      generator.createAllMetaModelsFromTaglib();

    } catch (IOException ex) {
      LOGGER.error("Failed to generate Primefaces taglib description files.", ex);
      // The nonzero exit code signals failure; if the first taglib fails, the second is not
      // processed.
      System.exit(1);
    }
  }

  private void createAllMetaModelsFromTaglib() throws IOException {
    // Each prefix names its own set of three output files, so the two taglibs never overwrite each
    // other.
    createMetaModelsFromTaglib("/META-INF/primefaces-p.taglib.xml", "primefaces");
    createMetaModelsFromTaglib("/META-INF/primefaces-extensions.taglib.xml", "primefaces_extensions");
  }

  private void createMetaModelsFromTaglib(String taglibFilePath, String filePrefix) throws IOException {
    // The stream is closed by try-with-resources once all three files for this taglib have been
    // written.
    try (InputStream taglibStream = getClass().getResourceAsStream(taglibFilePath)) {

      final PageDesignerModelEnrichmentStrategy primeEnrichmentStrategy = new PrimeEnrichmentStrategy();
      TagLibParser tagLibParser = new TagLibParser(primeEnrichmentStrategy)
          .parseDocument(taglibStream);

      // The XML files come from the parsed model, while the properties file is independent of the
      // taglib and only uses the prefix.
      generateAttributesFile(tagLibParser, filePrefix);

      generateAttributesPropertiesFile(filePrefix);

      generatePaletteFile(tagLibParser, filePrefix);

    }
  }

  private void generateAttributesFile(TagLibParser tagLibParser, String filePrefix) throws IOException {
    Model primeFacesModel = tagLibParser.convertToPagedesignerModel();
    MetaModelWriter modelWriter = new MetaModelWriter(primeFacesModel);
    modelWriter.setComment(COMMENT);

    modelWriter.store(rootDir + "metadata/generated/" + filePrefix + "_attributes.xml");
  }

  private void generateAttributesPropertiesFile(String filePrefix) throws IOException {
    // Path.of joins the segments itself, so a trailing slash on rootDir makes no difference here.
    // Files.newOutputStream creates or truncates the file and fails if the directory does not
    // exist.
    Path path = Path.of(rootDir, "metadata/generated", filePrefix + "_attributes.properties");
    try (OutputStream os = Files.newOutputStream(path)) {
      // A null comment writes no comment line of its own, but Properties.store still writes its
      // timestamp line first.
      ATTRIBUTES_PROPERTIES.store(os, null);
    }
  }

  private void generatePaletteFile(TagLibParser tagLibParser, String filePrefix) throws IOException {
    Model paletteModel = tagLibParser.convertToPaletteInfoModel();
    MetaModelWriter modelWriter = new MetaModelWriter(paletteModel);
    modelWriter.setComment(COMMENT);

    modelWriter.store(rootDir + "metadata/generated/" + filePrefix + "_palette_style.xml");
  }

  private static Properties createAttributesProperties() {
    Properties attrProps = new Properties(8);
    // Keys follow the "property.category.<name>" pattern and map to the display labels for the
    // categories.
    attrProps.put("property.category.event", "Event");
    attrProps.put("property.category.language", "Language");
    attrProps.put("property.category.html", "HTML");
    attrProps.put("property.category.css", "CSS");
    attrProps.put("property.category.jsf", "JSF");
    attrProps.put("property.category.core", "Core");
    return attrProps;
  }

}
