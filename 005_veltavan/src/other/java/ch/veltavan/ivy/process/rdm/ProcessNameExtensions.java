package ch.veltavan.ivy.process.rdm;

import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.Resource;

import org.apache.commons.lang3.Strings;

/**
 * Default convention of process resources to validate whether a resource is a process or not.
 */
public interface ProcessNameExtensions {

  /** The extension of a process resource file. */
  String EXTENSION_WITHOUT_DOT = "p.json";
  String EXTENSION = ".p.json";

  static boolean isProcess(Resource resource) {
    if (!(resource instanceof FileResource)) {
      return false;
    }
    // Case-insensitive, so "Main.P.JSON" counts too. Resources that are not file resources never
    // qualify.
    return Strings.CI.endsWith(resource.name(), EXTENSION);
  }

}
