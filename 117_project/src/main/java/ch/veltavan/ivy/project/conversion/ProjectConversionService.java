package ch.veltavan.ivy.project.conversion;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class ProjectConversionService
{
  /**
   * @param ctxt - which should be used on the conversions
   *
   * @return all project conversions that can run, ordered by version
   */
  public static List<ProjectConversion> all(ProjectConversionContext ctxt)
  {
    // canRun reads the project version once per conversion. The returned list is unmodifiable.
    return stream()
        .filter(converter -> converter.canRun(ctxt))
        .toList();
  }

  /**
   * @return the version that the newest conversion brings a project to; -1 without conversions
   */
  public static int highestVersion()
  {
    return stream().mapToInt(ProjectConversion::version).max().orElse(-1);
  }

  private static Stream<ProjectConversion> stream()
  {
    return IIvyExtensionPointManager.instance().getExtensions(ProjectConversion.class).stream()
      .sorted(Comparator.comparing(ProjectConversion::version));
  }
}
