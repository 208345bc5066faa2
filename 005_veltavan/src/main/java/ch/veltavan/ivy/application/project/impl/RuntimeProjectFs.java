/*
 * Gives a project access to its files, either as a plain folder or, for a path ending in ".iar",
 * as a zip archive. The file systems are opened lazily under the object's lock and closed by
 * close(). close() then rereads the project directory, so the next access follows the current
 * path.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.project.model.ProjectFileSystem;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Path;

public class RuntimeProjectFs implements ProjectFileSystem {

  private final ProjectImpl project;
  private Path rootPath;
  private boolean isIar;
  private FileSystem fs;
  private FileSystem archiveFs;

  public RuntimeProjectFs(ProjectImpl project) {
    this.project = project;
    update();
  }

  /**
   * Rereads the directory from the project and treats it as an archive when its path ends in
   * ".iar"; for example, "demo.iar" is an archive and "demo" is a folder.
   */
  private void update() {
    var projectDirectory = project.directory();
    this.isIar = isZipBased(projectDirectory);
    this.rootPath = projectDirectory;
  }

  private static boolean isZipBased(Path projectDirectory) {
    return projectDirectory.toString().endsWith(".iar");
  }

  @Override
  public RootFolder root() {
    return get().root();
  }

  @Override
  public FolderResource archiveRoot() {
    // For an archive this is the top of the zip, while root() starts at META-INF/ivy/ inside it;
    // for a folder both are the same root.
    return isIar ? getArchiveFs().root() : root();
  }

  @Override
  public boolean isIar() {
    return isIar;
  }

  private synchronized FileSystem get() {
    if (fs == null) {
      // The path is reread before opening, so a file system opened after close() uses the
      // project's current directory.
      update();
      fs = createProjectFs(rootPath, isIar);
    }
    return fs;
  }

  private synchronized FileSystem getArchiveFs() {
    if (archiveFs == null) {
      archiveFs = NioFileSystemProvider.createZipBased(rootPath);
    }
    return archiveFs;
  }

  @Override
  public synchronized void close() {
    if (archiveFs != null) {
      archiveFs.close();
      archiveFs = null;
    }
    if (fs != null) {
      fs.close();
      fs = null;
    }
    update();
  }

  @Override
  public Path rootPath() {
    return rootPath;
  }

  private static FileSystem createProjectFs(Path path, boolean zipBased) {
    return zipBased ? NioFileSystemProvider.createZipBased(path, "META-INF/ivy/")
            : NioFileSystemProvider.create(path);
  }

}
