/*
 * Makes sure a project declares a source encoding both in the Eclipse resources preference file
 * and in pom.xml, and on Windows may re-encode files under src from cp1252 to UTF-8. run creates
 * .settings and the preference file when needed and appends any missing version or encoding line.
 * It then stores the encoding it found in the static PROJECT_ENCODINGSET_VALUE_FOUND, which
 * checkPomForEncodingset reads later, so the pom step must follow that lookup. Source files are
 * converted only when the preference file was created or had no encoding line.
 */
package ch.veltavan.ivy.project.conversion.v120001;

import ch.veltavan.ivy.project.conversion.MavenReader;
import ch.veltavan.ivy.project.conversion.MavenWriter;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.maven.model.Model;

/**
 * Set eclipse resource preference and adds project.build.sourceEncoding Node to the project pom.xml
 * 
 * Reads org.eclipse.core.resources.prefs in the project .settings folder. If the entry
 * 'encoding/<project>' is present, its value is kept. Otherwise the encoding 'UTF-8' is added.
 * If no 'project.build.sourceEncoding' property exists in the project pom.xml, it is added.
 */
public class SetProjectEncodingConversion implements ProjectConversion {

  public static String PROJECT_POM_XML = "pom.xml";
  public static String ECLIPSE_PREFERENCE_FILENAME = "org.eclipse.core.resources.prefs";
  private static String POM_XML_NODE_ENCODINGSET = "project.build.sourceEncoding";
  private static String ECLIPSE_PREFERENCE_FOLDER = ".settings";
  private static String PROJECT_VERSION_KEY = "eclipse.preferences.version=";
  private static String PROJECT_VERSION_VALUE = "1";
  private static String PROJECT_ENCODINGSET_KEY = "encoding/<project>=";
  private static String PROJECT_ENCODINGSET_VALUE = "UTF-8";

  /**
   * Shared state between steps: each run overwrites it, and it stays null until a run reaches the
   * encoding lookup.
   */
  public static String PROJECT_ENCODINGSET_VALUE_FOUND = null;

  private static Charset WINDOWS_DEFAULT_ENCODING = Charset.forName("cp1252");

  @Override
  public String name() {
    return "Set prefered Project Encoding Settings";
  }

  public int version() {
    return 120001;
  }

  @Override
  public void convert(ProjectConversionContext ctx) {
    // Any exception from run, including the RuntimeExceptions wrapped by the helpers, is logged
    // here and not rethrown; code that calls run directly gets them thrown.
    try {
      run(ctx);
    } catch (Exception ex) {
      ctx.log().error("Set prefered Project Encoding Settings", ex);
    }
  }

  static void run(ProjectConversionContext ctx) {
    var convertSrcFiles = false;
    var fileNewCreated = false;

    // check for folder .settings
    FolderResource folder = ctx.project().fs().root().folder(ECLIPSE_PREFERENCE_FOLDER);
    if (!folder.exists()) {
      folder.create();
      ctx.log().info(folder.name() + " does not exist, create folder.");
    }

    // check if ECLIPSE_PREFERENCE file exists if not, write missing entries
    FileResource encodingFile = folder.file(ECLIPSE_PREFERENCE_FILENAME);
    // A file that is absent, null or blank gets both default lines; writeFile creates the file on
    // the first call and appends on the second.
    if (!encodingFile.exists()
        || (encodingFile.read().string() == null) || encodingFile.read().string().isBlank()) {
      writeFile(encodingFile, PROJECT_VERSION_KEY + PROJECT_VERSION_VALUE);
      writeFile(encodingFile, PROJECT_ENCODINGSET_KEY + PROJECT_ENCODINGSET_VALUE);
      // Marks the file as new so the later "found" message is suppressed, because the encoding
      // line just written will be found.
      fileNewCreated = true;
      convertSrcFiles = true;
      ctx.log().info(encodingFile.name() + " does not exist, create with content.");
    }

    // check if 'eclipse.preferences.version' entry is set
    String propertyVersion = findKey(encodingFile, PROJECT_VERSION_KEY);
    // Covers files that have content but no version line; the line is appended at the end.
    if (propertyVersion == null) {
      writeFile(encodingFile, PROJECT_VERSION_KEY + PROJECT_VERSION_VALUE);
    }

    // check if key 'encoding/<project>' is set
    PROJECT_ENCODINGSET_VALUE_FOUND = findKey(encodingFile, PROJECT_ENCODINGSET_KEY);
    if (PROJECT_ENCODINGSET_VALUE_FOUND == null) {
      ctx.log().info("Encodingset not found: '" + PROJECT_ENCODINGSET_KEY + PROJECT_ENCODINGSET_VALUE + "' add entry.");
      writeFile(encodingFile, PROJECT_ENCODINGSET_KEY + PROJECT_ENCODINGSET_VALUE);
      convertSrcFiles = true;
    } else {
      if (!fileNewCreated) {
        ctx.log().info("Encoding entry found: '" + PROJECT_ENCODINGSET_KEY + PROJECT_ENCODINGSET_VALUE_FOUND
            + "' nothing to do.");
      }
    }

    // check if pom.xml has an entry 'project.build.sourceEncoding'
    FileResource pom = ctx.project().fs().root().file(PROJECT_POM_XML);
    if (pom.exists()) {
      checkPomForEncodingset(pom, ctx);
    }

    // correcting encoding from windows cp1252 to utf8 (only on windows-machines)
    if (convertSrcFiles) {
      convertFileToUtf8(ctx, encodingFile);
    }
  }

  /**
   * Returns the rest of the first line that contains searchKey anywhere, with every occurrence of
   * searchKey removed, or null if no line matches; the bytes are decoded with the platform default
   * charset, and read failures become a RuntimeException.
   */
  private static String findKey(FileResource file, String searchKey) {
    try (var in = file.read().inputStream()) {
      String content = new String(in.readAllBytes());
      return content.lines()
          .filter(line -> line.contains(searchKey))
          .findFirst()
          .map(line -> line.replace(searchKey, ""))
          .orElse(null);
    } catch (Exception ex) {
      throw new RuntimeException("Failed to read file: " + file.name(), ex);
    }
  }

  /**
   * Appends one UTF-8 line ending in a newline and creates the file when it is absent; existing
   * content is never replaced, so the order of calls decides the order of lines.
   */
  private static void writeFile(FileResource file, String line) {
    line = line + "\n";
    if (!file.exists()) {
      file.write().bytes(line.getBytes(StandardCharsets.UTF_8));
    } else {
      file.append().bytes(line.getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void checkPomForEncodingset(FileResource pom, ProjectConversionContext ctx) {

    // Prefers the encoding found in the Eclipse preferences and falls back to UTF-8 when run found
    // none.
    String propertyValue = PROJECT_ENCODINGSET_VALUE;
    if (PROJECT_ENCODINGSET_VALUE_FOUND != null) {
      propertyValue = PROJECT_ENCODINGSET_VALUE_FOUND;
    }

    Model model = MavenReader.read(pom);
    // Matches the key as a substring of the properties' string form, so any key or value text that
    // contains project.build.sourceEncoding counts as present.
    if (model.getProperties().toString().contains(POM_XML_NODE_ENCODINGSET)) {
      ctx.log().info("POM Property found, do nothing.");
    } else {
      model.addProperty(POM_XML_NODE_ENCODINGSET, propertyValue);
      MavenWriter.write(pom, model);
      ctx.log().info("POM Property added: " + POM_XML_NODE_ENCODINGSET + "=" + propertyValue);
    }
  }

  private static void convertFileToUtf8(ProjectConversionContext ctx, FileResource encodingFile) {
    // Checks the os.name system property without regard to case; on other systems no files are
    // touched.
    if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
      return; // only for windows machines
    }

    FolderResource folder = ctx.project().fs().root().folder("src");
    if (folder.exists()) {
      convertFilesinFolder(folder, ctx, encodingFile);
    }
  }

  private static void convertFilesinFolder(FolderResource folder, ProjectConversionContext ctx,
      FileResource encodingFile) {
    try {
      for (Resource resource : folder.resources().toList()) {
        if (resource instanceof FileResource file) {
          // A file is skipped when its name appears in any line of the preference file, such as a
          // per-file encoding entry; every other file under src is rewritten, and subfolders are
          // handled recursively.
          if (findKey(encodingFile, file.name()) == null) {
            ctx.log().info("Convert File: " + file.path());
            convertEncodingToUtf8(file);
          }
        }
        if (resource instanceof FolderResource subFolder) {
          convertFilesinFolder(subFolder, ctx, encodingFile);
        }
      }
    } catch (Exception ex) {
      throw new RuntimeException("Failed to convert files in folder: " + folder.name(), ex);
    }
  }

  private static void convertEncodingToUtf8(FileResource file) {
    try {
      // Decodes the whole file as cp1252 and overwrites it in place with the UTF-8 bytes of that
      // text; for example, byte 0xE9 becomes the two bytes 0xC3 0xA9.
      String strCp1252 = file.read().string(WINDOWS_DEFAULT_ENCODING);
      file.write().bytes(strCp1252.getBytes(StandardCharsets.UTF_8));
    } catch (Exception ex) {
      throw new RuntimeException("Failed to convert file: " + file.name(), ex);
    }
  }
}
