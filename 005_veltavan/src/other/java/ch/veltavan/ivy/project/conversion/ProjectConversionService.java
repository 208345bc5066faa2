/*
 * Looks up the conversion extensions registered with the Ivy extension point manager and picks the
 * ones that apply to the project in a given context.
 */
package ch.veltavan.ivy.project.conversion;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.List;

public class ProjectConversionService {

  public static List<ProjectConversion> converters(ProjectConversionContext ctx) {
    // Sorts ascending by version and keeps only versions strictly above the project's current one,
    // so a project at 5 with conversions 3, 6 and 8 gets 6 then 8.
    return IIvyExtensionPointManager.instance().getExtensions(ProjectConversion.class)
            .stream()
            .sorted(Comparator.comparing(ProjectConversion::version))
            .filter(converter -> converter.version() > ctx.version())
            .toList();
  }

  public static List<ProjectConversionRefactoring> refactorings(ProjectConversionContext ctx) {
    return IIvyExtensionPointManager.instance().getExtensions(ProjectConversionRefactoring.class)
            .stream()
            .sorted(Comparator.comparing(ProjectConversionRefactoring::version))
            .filter(converter -> converter.version() > ctx.version())
            .toList();
  }

  public static List<ProjectConversionFinisher> finsihers(ProjectConversionContext ctx) {
    // Finishers are not sorted; they keep the order the extension manager returns and are chosen
    // only by their own canRun check.
    return IIvyExtensionPointManager.instance().getExtensions(ProjectConversionFinisher.class)
            .stream().filter(converter -> converter.canRun(ctx))
            .toList();
  }

}
