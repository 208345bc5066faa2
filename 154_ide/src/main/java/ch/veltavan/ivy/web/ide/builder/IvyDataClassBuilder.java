/*
 * Regenerates and compiles the Java class behind a data class file, and deletes it again when the
 * file is gone. build turns a file-system path into a file of the Eclipse project, looks up its
 * data class, refreshes it if it is out of sync, and passes it to compile, which generates the
 * source and compiles only the files just written. remove works out the namespace and class name
 * from the path, drops the class from the IvyScript class repository, deletes the generated .java
 * and .class files, and then removes namespace folders that are left empty.
 */
package ch.veltavan.ivy.web.ide.builder;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.JavaCompiler;
import ch.veltavan.ivy.resource.FileSystemSourceWriter;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class IvyDataClassBuilder
{
  private IvyDataClassBuilder() {}

  public static void build(IProcessModelVersion pmv, Path dataClassPath)
  {
    // read file to recognize what DataClass exists and build it new.
    String relativizedDataClassPath = IProcessModelVersionInternal.of(pmv).getEclipseProject().getLocation().toFile().toPath().relativize(dataClassPath).toString();
    // getFile takes a project-relative path, so the absolute path is first made relative to the
    // project location; with the project at /ws/p, /ws/p/dataclasses/com/Person.x becomes
    // dataclasses/com/Person.x.
    IPath iPath = org.eclipse.core.runtime.Path.fromOSString(relativizedDataClassPath);
    IFile dataClassFile = IProcessModelVersionInternal.of(pmv).getEclipseProject().getFile(iPath);
    IDataClass dataClass = IProjectDataClassManager.of(pmv.project()).getDataClass(dataClassFile);
    build(dataClass, pmv);
  }

  public static void build(IDataClass dataClass, IProcessModelVersion pmv)
  {
    // The refresh runs only when the data class is out of sync, so compile reads the current file
    // content.
    if (!dataClass.isSynchron())
    {
      dataClass.refresh();
    }
    compile(dataClass, pmv);
  }

  public static void remove(IProcessModelVersion pmv, Path dataClassPath)
  {
    // need to remove class file, java file and class from classpath
    var projectDir = Path.of(pmv.getProjectDirectory());
    var relativizedDataClassPath = projectDir.relativize(dataClassPath);
    // Keeps only the namespace folders, dropping the first folder and the file name:
    // dataclasses/com/acme/Person.x has four names, so subpath(1, 3) gives com/acme. A file
    // directly in the first folder gives subpath(1, 1), which Path rejects with an
    // IllegalArgumentException.
    var namespacePath = relativizedDataClassPath.subpath(1, relativizedDataClassPath.getNameCount() - 1);
    var dataClassName = DataClassFileExtensions.removeDataClassFileExtension(dataClassPath.getFileName().toString());
    var qualifiedName = toQualifiedName(dataClassPath, namespacePath);

    removeIvyScriptClassFromRepository(pmv, qualifiedName);

    var jFile = projectDir.resolve("src_dataClasses").resolve(namespacePath).resolve(dataClassName + ".java");
    var classFile = projectDir.resolve("target").resolve("classes").resolve(namespacePath).resolve(dataClassName + ".class");

    removeFileAndNamespace(jFile, "src_dataClasses");
    removeFileAndNamespace(classFile, "classes");
  }

  /**
   * The writer records each path it writes, and only those paths are compiled. A CoreException is
   * rethrown unchecked, with the data class in the message.
   */
  private static void compile(IDataClass dataClass, IProcessModelVersion pmv)
  {
    var writer = new FileSystemSourceWriter(pmv.project().fs());
    new DataClassSourceGenerator(List.of(dataClass.getClassInfo()), writer).generate();
    var javaConfig = IJavaConfiguration.of(pmv.project());
    var project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    try
    {
      // Only the files this generator just wrote are compiled, not the whole project. Each written
      // path is resolved as a file of the Eclipse project, like the data class file in build.
      new JavaCompiler(javaConfig).compileWithJdt(writer.writtenPaths().stream()
              .map(path -> project.getFile(org.eclipse.core.runtime.Path.fromOSString(
                      project.getLocation().toFile().toPath().relativize(path).toString())))
              .toList());
    }
      catch (CoreException ex)
    {
      throw new RuntimeException("Failed to compile changed DataClass " + dataClass, ex);
    }
  }

  /**
   * Deletes the file if it exists, then climbs its parent folders and deletes each empty one. It
   * stops at the first folder that is not empty or at a folder named rootFolder, which is kept.
   * For classes/com/acme/Person.class, with acme empty and com not, only acme is deleted.
   */
  private static void removeFileAndNamespace(Path file, String rootFolder)
  {
    try
    {
      Files.deleteIfExists(file);
      var folder = file.getParent();
      while (!(rootFolder.equals(folder.getFileName().toString())))
      {
        if(isEmpty(folder))
        {
          Files.delete(folder);
          folder = folder.getParent();
        }
        else
          break;
      }
    }
    catch(IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * A path that is not a directory, including one that does not exist, counts as not empty, which
   * ends the pruning loop.
   */
  private static boolean isEmpty(Path folder) throws IOException
  {
    if (!Files.isDirectory(folder))
    {
      return false;
    }
    try (DirectoryStream<Path> directory = Files.newDirectoryStream(folder))
    {
      return directory.iterator().hasNext() == false;
    }
  }

  private static void removeIvyScriptClassFromRepository(IProcessModelVersion pmv, String qualifiedName)
  {
    IProjectDataClassManager.of(pmv.project()).getIvyScriptEngine().getClassRepository().removeIvyClassWithName(qualifiedName);
  }

  /**
   * Appends each namespace segment followed by a dot, then the class name, so com/acme and Person
   * give com.acme.Person; an empty namespace gives just Person.
   */
  private static String toQualifiedName(Path dataClassPath, Path namespacePath)
  {
    var className = DataClassFileExtensions.removeDataClassFileExtension(dataClassPath.getFileName().toString());
    var sb = new StringBuilder();
    for(var p : namespacePath)
    {
      sb.append(p.toString());
      sb.append(".");
    }
    return sb.append(className).toString();
  }

}
