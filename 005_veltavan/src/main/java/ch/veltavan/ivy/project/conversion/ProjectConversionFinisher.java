package ch.veltavan.ivy.project.conversion;

/**
 * Responsible to execute a finisher <b>always</b> as last step <strong>even if there is no version changed</strong> in
 * the project.
 * <p>
 * Can be implemented as ivy extension: {@code ch.veltavan.ivy.project.conversion.ProjectConversionFinisher}
 * </p>
 */
public interface ProjectConversionFinisher {

  /**
   * @return the name of this conversion. Is recommended to override with a more readable name.
   */
  default String name() {
    // Default is the simple class name; it appears in the same "Running conversion" log line as
    // regular conversions.
    return this.getClass().getSimpleName();
  }

  /**
   * @param ctx context to potentially convert
   * @return true if the finisher should run regardless of any conversion step
   */
  boolean canRun(ProjectConversionContext ctx);

  /**
   * Implement this method to transform the project (version) only <br>
   * to avoid accidential side effects, the conversion logic should only <br>
   * use and modify the project itself and not any other artefact.
   * 
   * @param ctx context to upgrade; hint: version of project is available {@link ProjectConversionContext#version()}
   */
  void convert(ProjectConversionContext ctx);

}
