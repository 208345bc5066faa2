package ch.veltavan.ivy.process.loader;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.loader.impl.ProcessLoaderImpl;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Loads Ivy processes of a project
 */
@Experimental
@ExtensionAPI
public interface ProcessLoader {

  /**
   * @return the loader for the current project
   */
  public static ProcessLoader current() {
    // The current project is read once, here; the loader keeps that project's model and does not
    // follow later changes.
    return of(Project.current());
  }

  /**
   * 
   * @param project to use
   * @return the loader
   */
  public static ProcessLoader of(Project project) {
    // Creates a new loader on every call; nothing is cached here.
    return new ProcessLoaderImpl(project);
  }

  /**
   * Loads a process by its unique identifier
   * @param id the process identifier
   * @return the loaded process
   */
  Optional<ch.veltavan.ivy.process.model.Process> loadById(String id);
  
  /**
   * Load a process by its path
   * @param path the path
   * @return the process if present 
   */
  Optional<ch.veltavan.ivy.process.model.Process> loadByPath(String path);

  /**
   * Loads all processes
   * @return stream of all processes of the project and its related projects
   */
  Stream<ch.veltavan.ivy.process.model.Process> loadAll();

}
