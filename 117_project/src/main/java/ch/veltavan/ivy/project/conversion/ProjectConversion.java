package ch.veltavan.ivy.project.conversion;

public interface ProjectConversion
{
  /**
   * @return the human readable name of the conversion
   */
  String name();

  /**
   * @return the designated version when this code was created / migrated
   */
  default int version()
  {
    // The default of -1 makes canRun false for any project version of -1 or higher, so a
    // conversion that keeps this default does not run.
    return -1;
  }

  /**
   * A conversion can run for versions that are older then its intended version
   * and if it not explicitly ignored
   *
   * @param context
   * @return true or false
   */
  default boolean canRun(ProjectConversionContext context)
  {
    // Strictly greater, so a project already at this version is skipped. The ignore check matches
    // the exact runtime class only, not subclasses.
    return version() > context.version()
       && !context.ignore().contains(getClass());
  }

  /**
   * Runs the conversion
   *
   * @param context - all you need to write logs or to edit things
   */
  void convert(ProjectConversionContext context);

}
