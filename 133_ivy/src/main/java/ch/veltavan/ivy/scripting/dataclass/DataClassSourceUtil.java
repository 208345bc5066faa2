package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

/**
 * This util is used to reference the data class source file from the generated java file.
 * 
 */
public class DataClassSourceUtil
{

  private static final Logger LOGGER = Logger.getLogger(DataClassSourceUtil.class);

  private static final QualifiedName SOURCE_KEY =
          new QualifiedName("ch.veltavan.ivy.scripting.dataclass.IDataClass", "SourceDataClassFile");

  public static IFile getDataClassSourceFile(IFile file)
  {
    if (file == null) {
      return null;
    }
    try {
      String sourcePath = file.getPersistentProperty(SOURCE_KEY);
      // A file that never had the property set yields null here, not an error.
      if (sourcePath == null) {
        return null;
      }
      // findMember gives null when nothing exists at that path; if the path names a folder, the
      // cast throws ClassCastException, which the catch below logs before returning null.
      return (IFile) file.getProject().findMember(Path.fromPortableString(sourcePath));
    }
    catch (Exception ex) {
      LOGGER.error("Could not get source for generated java file " + file, ex);
      return null;
    }
  }

  public static void setDataClassSourceFile(IFile generatedJavaFile, IResource dataClassSourceFile)
  {
    // This runs outside the try, so a null source resource throws NullPointerException instead of
    // being ignored.
    String sourcePath = dataClassSourceFile.getProjectRelativePath().toPortableString();
    try {
      // A CoreException is swallowed, which leaves the link unset, so getDataClassSourceFile later
      // returns null for this file.
      generatedJavaFile.setPersistentProperty(SOURCE_KEY, sourcePath);
    }
    catch (CoreException e) {
      // nothing to do
    }
  }
}
