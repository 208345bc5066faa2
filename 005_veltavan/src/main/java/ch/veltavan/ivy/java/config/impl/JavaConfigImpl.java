/*
 * Default compile setup for a project: where the sources are, where compiled classes go, and what
 * the compile classpath is. All paths are resolved against the project's file-system root.
 */
package ch.veltavan.ivy.java.config.impl;

import ch.veltavan.ivy.java.config.JavaConfig;
import ch.veltavan.ivy.java.config.classpath.impl.CompileClasspath;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.RootFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class JavaConfigImpl implements JavaConfig {

  private final ProjectModel project;

  public JavaConfigImpl(ProjectModel project) {
    this.project = project;
  }

  @Override
  public ProjectModel project() {
    return project;
  }

  @Override
  public List<FolderResource> sourceFolders() {
    RootFolder root = project().fs().root();
    // Each direct subfolder of src_generated/rest, and likewise of src_generated/ws, becomes a
    // source root of its own.
    List<FolderResource> restClients = root.folder("src_generated").folder("rest").folders().toList();
    List<FolderResource> webServiceClients = root.folder("src_generated").folder("ws").folders().toList();
    // These fixed folders are listed whether or not they exist. The result puts them first, then
    // the rest client folders, then the ws client folders.
    List<FolderResource> others = Stream.of("src", "target/generated-sources/ivy-dataclass",
        "target/generated-sources/ivy-wsprocess", "target/annotations",
        "src_test").map(folder -> root.folder(folder)).toList();
    var all = new ArrayList<>(others);
    all.addAll(restClients);
    all.addAll(webServiceClients);
    return all;
  }

  @Override
  public FolderResource outputFolder() {
    return project.fs().root().folder(JavaConfig.OUTPUT_DIR);
  }

  @Override
  public String compileClasspath() {
    // The classpath is built anew on every call; nothing is kept.
    return new CompileClasspath(project).build();
  }

}
