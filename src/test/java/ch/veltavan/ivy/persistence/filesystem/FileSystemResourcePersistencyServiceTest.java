/*
 * Checks two things of the Eclipse projects that FileSystemResourcePersistencyService creates. A
 * project packed as a zip in a folder whose name has a space must report that zip as its root
 * file. Visiting a project or folder with accept must stop at the given depth.
 */
package ch.veltavan.ivy.persistence.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemResourcePersistencyServiceTest
{
  @TempDir
  Path tmp;

  @Test
  void rootFileOfPackedProjectInFolderWithSpace() throws Exception
  {
    // The folder name holds a space, and the zip path must come back unchanged.
    Path zip = Files.createDirectories(tmp.resolve("packed projects")).resolve("demo.zip");
    writeZip(zip);
    var service = new FileSystemResourcePersistencyService(null);
    var project = service.createEclipseProject("demo", zip.toString());
    try
    {
      // Compared as absolute File, so the path must match exactly.
      assertEquals(zip.toFile().getAbsoluteFile(), FileSystemResourcePersistencyService.getRootFile(project));
    }
    finally
    {
      project.close(null);
    }
  }

  @Test
  void acceptKeepsToDepth() throws Exception
  {
    // Three levels: the project, sub and deep; deep lies below the visited depth.
    Files.createDirectories(tmp.resolve("demo/sub/deep"));
    var project = new FileSystemResourcePersistencyService(null).createEclipseProject("demo", tmp.resolve("demo").toString());
    List<String> visited = new ArrayList<>();
    project.accept((IResource resource) -> visited.add(resource.getFullPath().toString()), IResource.DEPTH_ONE, IResource.NONE);
    // Paths containing a dot, such as file names with an extension, are dropped, leaving only
    // folders; /demo/sub/deep must not appear.
    assertEquals(List.of("/demo", "/demo/sub"), visited.stream().filter(p -> !p.contains(".")).toList());
    visited.clear();
    // DEPTH_ZERO visits only the folder itself.
    project.getFolder("sub").accept((IResource resource) -> visited.add(resource.getName()), IResource.DEPTH_ZERO, IResource.NONE);
    assertEquals(List.of("sub"), visited);
  }

  private static void writeZip(Path zip) throws IOException
  {
    try (OutputStream out = Files.newOutputStream(zip); var zipOut = new ZipOutputStream(out))
    {
      // The zip holds a single empty .project entry.
      zipOut.putNextEntry(new ZipEntry(".project"));
      zipOut.closeEntry();
    }
  }
}
