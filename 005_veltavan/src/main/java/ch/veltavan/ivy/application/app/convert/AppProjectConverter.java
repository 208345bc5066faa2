/*
 * Converts the projects of one application, picking those whose project converter reports that it
 * can convert. The selection is recomputed on each call, so canConvert and run each build a fresh
 * converter for every project.
 */
package ch.veltavan.ivy.application.app.convert;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.convert.impl.ProjectConverter;

import java.util.function.Consumer;
import java.util.stream.Stream;

public class AppProjectConverter {

  private final Application app;

  private AppProjectConverter(Application app) {
    this.app = app;
  }

  public static AppProjectConverter of(Application app) {
    return new AppProjectConverter(app);
  }

  public boolean canConvert() {
    if (projectsToConvert().count() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Each selected project's converter writes its progress to the given log.
   */
  public void run(Consumer<String> log) {
    projectsToConvert().forEach(project -> ProjectConverter.of(project).run(log));
  }

  private Stream<Project> projectsToConvert() {
    return app.projects().all()
      .filter(project -> ProjectConverter.of(project).canConvert());
  }

}
