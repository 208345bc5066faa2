package ch.veltavan.ivy.scripting.dataclass.resource;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * List of file extensions used for data class resources. 
 */
public interface DataClassFileExtensions
{
  /**
   * the file extension for data class resources
   */
  String DATA_CLASS_EXTENSION = "d.json";

  /**
   * the file extension for data class resources with dot separator
   */
  String DATA_CLASS_EXTENSION_WITH_DOT = "." + DATA_CLASS_EXTENSION;
  
  static boolean isDataClassFileExtension(String extension)
  {
    // Expects the leading dot, e.g. ".d.json"; "d.json" alone gives false. Case is ignored.
    return DATA_CLASS_EXTENSION_WITH_DOT.equalsIgnoreCase(extension);
  }
  
  static boolean isDataClass(IResource resource)
  {
    // Folders and other resources that are not files never count as data classes.
    if (!(resource instanceof IFile))
    {
      return false;
    }
    return isDataClass(resource.getName());
  }

  static boolean isDataClass(String name)
  {
    return Strings.CI.endsWith(name, DATA_CLASS_EXTENSION_WITH_DOT);
  }

  static String removeDataClassFileExtension(String name)
  {
    // Case-sensitive, unlike isDataClass, so "Person.D.JSON" passes isDataClass but comes back
    // unchanged here.
    return Strings.CS.removeEnd(name, DATA_CLASS_EXTENSION_WITH_DOT);
  }

  static String addDataClassFileExtension(String name)
  {
    return name + DATA_CLASS_EXTENSION_WITH_DOT;
  }
}
