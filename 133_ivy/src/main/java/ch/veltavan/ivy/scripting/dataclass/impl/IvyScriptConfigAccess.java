/*
 * Keeps the names in one settings file under the project root, as an Anything object whose
 * "imports" entry lists them. Both methods return false when no project was given.
 */
package ch.veltavan.ivy.scripting.dataclass.impl;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import java.io.InputStream;
import java.util.Set;

/**
 * Reads and writes the IvyScript auto imports stored in the project settings.
 */
public class IvyScriptConfigAccess {
  private static final Logger LOGGER = Logger.getLogger(IvyScriptConfigAccess.class);

  private final Project project;

  public IvyScriptConfigAccess(Project ivyProject) {
    this.project = ivyProject;
  }

  /**
   * Adds the stored names to the caller's set without clearing it. Returns false if the file is
   * missing, or if any exception occurs while reading, which is logged.
   */
  public boolean readImports(Set<String> autoImports) {
    if (project == null) {
      return false;
    }
    var scriptConfigFile = file();
    if (!scriptConfigFile.exists()) {
      return false;
    }
    try (InputStream in = scriptConfigFile.read().inputStream()) {
      var config = Anything.read(in);
      var imports = config.safeGet("imports");
      for (Anything className : imports.elements()) {
        autoImports.add(className.asString(null));
      }
      return true;
    } catch (Exception ex) {
      LOGGER.error("Could not read ivy script config file {0}", ex, scriptConfigFile);
      return false;
    }
  }

  /**
   * Overwrites the whole file with the names in the set's iteration order. Returns true once
   * written.
   */
  public boolean write(Set<String> autoImports) {
    if (project == null) {
      return false;
    }
    var imports = new Anything();
    for (String className : autoImports) {
      imports.append(className);
    }
    var config = new Anything();
    config.put("imports", imports);
    var scriptConfigFile = file();
    scriptConfigFile.write().string(config.toStringPretty());
    return true;
  }

  private FileResource file() {
    return project.fs().root().file(".settings/ch.veltavan.ivy.scripting.any");
  }
}
