package ch.veltavan.ivy.project.build.generate;

/**
 * Instance of a generator with {@link ch.veltavan.ivy.project.model.ProjectModel} context linked.
 */
public interface SourceGenerator {

  /**
   * Runs the generator
   */
  void generate();

}
