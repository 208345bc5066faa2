package ch.veltavan.ivy.scripting.dataclass.restricted.imprt;

import ch.veltavan.ivy.project.model.Project;

import java.util.Set;

/**
 * A provider of imports e.g. for a dynamic service project
 */
public abstract class AbstractProjectIvyScriptImportProvider {

  private final IProjectIvyScriptImporter importer;

  protected AbstractProjectIvyScriptImportProvider(IProjectIvyScriptImporter importer) {
    this.importer = importer;
  }

  /**
   * Imports for the given project
   *
   * @return imports
   */
  public abstract Set<String> getImports();

  /**
   * called by the {@link IIvyScriptImportProvider} if the {@link AbstractProjectIvyScriptImportProvider} is no longer
   * needed.
   */
  public void release() {}

  /**
   * Lets subclasses tell the owning importer that getImports() now yields a different set.
   */
  protected void importsChanged() {
    importer.importsChanged();
  }

  /**
   * The project always comes from the importer this provider was created with.
   */
  protected Project project() {
    return importer.project();
  }

}
