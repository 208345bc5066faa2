package ch.veltavan.ivy.project.conversion;

/**
 * Interface to register an automatic conversion task
 * <p>
 * Can be implemented as ivy extension: {@code ch.veltavan.ivy.project.conversion.ProjectConversion}
 */
public interface ProjectConversion {

  /**
   * @return the name of this conversion. Is recommended to override with a more readable name.
   */
  default String name() {
    // Default is the implementing class's simple name, which the converter logs before each run,
    // so an override gives clearer logs.
    return this.getClass().getSimpleName();
  }

  /**
   * Version this conversion is used to upgrade a project to.
   */
  int version();

  /**
   * Implement this method to transform the project (version) only <br>
   * to avoid accidential side effects, the conversion logic should only <br>
   * use and modify the project itself and not any other artefact.
   * 
   * @param ctx context to upgrade
   */
  void convert(ProjectConversionContext ctx);

}
