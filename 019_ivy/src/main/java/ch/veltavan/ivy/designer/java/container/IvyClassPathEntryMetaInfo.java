/*
 * Holds what describes one library on the Ivy classpath: the classes jar URL, an optional source
 * path, an optional javadoc attribute and access rules. toJdtEntry turns these into a JDT library
 * entry, converting the URL and the source path to absolute file-system paths.
 */
package ch.veltavan.ivy.designer.java.container;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class IvyClassPathEntryMetaInfo
{
   private final IClasspathAttribute javadocPath;
   private final String sourcePath;
   private final URL classPathEntry;
   private final IAccessRule[] accessRules;

   public IvyClassPathEntryMetaInfo(IClasspathAttribute _javadocPath,
                                    String _sourcePath,
                                    URL _classPathEntry,
                                    IAccessRule[] _accessRules)
   {
      this.javadocPath = _javadocPath;
      this.sourcePath = _sourcePath;
      this.classPathEntry = _classPathEntry;
      this.accessRules = _accessRules;
   }

   public IAccessRule[] getAccessRules()
   {
      return this.accessRules;
   }

   public URL getClassPathEntry()
   {
      return this.classPathEntry;
   }

   @Override
   public String toString()
   {
      return classPathEntry.toString() + " " + Arrays.toString(this.accessRules);
   }

   public String getSourcePath()
   {
      return sourcePath;
   }

   public IClasspathAttribute[] getClasspathAttributes()
   {
      // A null javadoc attribute yields an empty array rather than an array holding null.
      if (javadocPath == null)
      {
         return new IClasspathAttribute[0];
      }
      return new IClasspathAttribute[] { javadocPath };
   }

  public IClasspathEntry toJdtEntry()
  {
    File classesJarFile;
    // getFile gives the URL's path, plus any query, without decoding escapes, so file:/x/a.jar
    // becomes /x/a.jar.
    classesJarFile = new File(getClassPathEntry().getFile());

    org.eclipse.core.runtime.Path path = new org.eclipse.core.runtime.Path(classesJarFile.getAbsolutePath());
    org.eclipse.core.runtime.Path srcPath = null;
    if (getSourcePath() != null)
    {
      srcPath = new org.eclipse.core.runtime.Path(new File(sourcePath).getAbsolutePath());
    }

    // The final false marks the entry as not exported to dependent projects; the source root path
    // is left null.
    return JavaCore.newLibraryEntry(path, srcPath, null, getAccessRules(), getClasspathAttributes(), false);
  }
}
