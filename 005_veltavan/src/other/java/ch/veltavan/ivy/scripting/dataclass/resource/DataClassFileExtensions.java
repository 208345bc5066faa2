package ch.veltavan.ivy.scripting.dataclass.resource;

import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.Resource;

import org.apache.commons.lang3.Strings;

public interface DataClassFileExtensions {
  
  /** The file extension of a data class files */
  String DATA_CLASS_EXTENSION = "d.json";
  
  /** The file extension of a data class files with a "." in front */
  String DATA_CLASS_EXTENSION_WITH_DOT = "." + DATA_CLASS_EXTENSION;
  
  /**
   * Check if a file extension belongs to a data class.
   * @param extension of a file
   * @return true if file extension belongs to a data class.
   */
  static boolean isDataClassFileExtension(String extension) {
    // Ignores case but needs the leading dot, so ".D.JSON" matches and "d.json" does not.
    return DATA_CLASS_EXTENSION_WITH_DOT.equalsIgnoreCase(extension);
  }

  /**
   * Checks if the specified resource is a data class file
   *
   * @param resource from disk to check
   * @return <code>true</code> if the resource is a data class
   */
  static boolean isDataClass(Resource resource) {
    // Resources other than file resources never count, whatever their name.
    if (!(resource instanceof FileResource)) {
      return false;
    }
    return isDataClass(resource.name());
  }

  /**
   * Checks if the specified resource is a data class file
   *
   * @param resourceName
   * @return <code>true</code> if the resource is a data class
   */
  static boolean isDataClass(String resourceName) {
    // Ignores case, so Person.D.JSON is a data class.
    return Strings.CI.endsWith(resourceName, DATA_CLASS_EXTENSION_WITH_DOT);
  }

  /**
   * Removes the data class file extension from a data class file name.
   * 
   * @param dataClassFileName
   * @return the data class file name without data class file extension.
   */
  static String removeDataClassFileExtension(String dataClassFileName) {
    // Case-sensitive, unlike isDataClass: Person.D.JSON is returned unchanged.
    return Strings.CS.removeEnd(dataClassFileName, DATA_CLASS_EXTENSION_WITH_DOT);
  }

  /**
   * Adds the data class file extension to a data class name.
   * 
   * @param dataClassName
   * @return the data class file name with the data class file extension.
   */
  static String addDataClassFileExtension(String dataClassName) {
    // Appends unconditionally, so a name already ending in .d.json gets the extension twice.
    return dataClassName + DATA_CLASS_EXTENSION_WITH_DOT;
  }
}
