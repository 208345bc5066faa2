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

  /**
   * Sorted ascending so lower versions run first, keeping only versions above the project's.
   */
  public static List<ProjectConversion> converters(ProjectConversionContext ctx)
  {
    return stream()
        .filter(converter -> converter.version() > ctx.version())
        .toList();
  }

  public static List<ProjectConversionRefactoring> refactorings(ProjectConversionContext ctx)
  {
    return IIvyExtensionPointManager.instance().getExtensions(ProjectConversionRefactoring.class).stream()
        .sorted(Comparator.comparing(ProjectConversionRefactoring::version))
        .filter(converter -> converter.version() > ctx.version())
        .toList();
  }

  /**
   * No version filter and no sorting: each finisher decides through canRun, in registration order.
   */
  public static List<ProjectConversionFinisher> finsihers(ProjectConversionContext ctx)
  {
    return IIvyExtensionPointManager.instance().getExtensions(ProjectConversionFinisher.class).stream()
        .filter(converter -> converter.canRun(ctx))
        .toList();
  }

  private static Stream<ProjectConversion> stream()
  {
    return IIvyExtensionPointManager.instance().getExtensions(ProjectConversion.class).stream()
      .sorted(Comparator.comparing(ProjectConversion::version));
  }
}
