package ch.veltavan.ivy.rule.process.element;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.rule.engine.RuleEngineConstants;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;
import ch.veltavan.util.io.resource.FileResource;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Finds the rule namespaces of a project: the folders below its rules folder that hold rule files,
 * also in the projects it requires (the engine resolves rules there too).
 */
public class RuleResolver {

  private final ProjectModel project;

  public RuleResolver(ProjectModel project) {
    this.project = project;
  }

  /**
   * For example, "rules/com/acme/a.drl" gives the namespace "com.acme".
   *
   * @return the sorted namespaces without duplicates
   */
  public String[] findAvailableRulenamespaces() {
    return Stream.concat(Stream.of(project), project.debs().allRequired())
            .flatMap(p -> p.fs().root().findFolder(RuleEngineConstants.RULES_FOLDER_NAME).stream())
            .flatMap(rules -> rules.allFiles())
            .filter(file -> ResourceUtil.isSupportedRuleResource(file.name()))
            .map(RuleResolver::namespaceOf)
            .distinct()
            .sorted()
            .toArray(String[]::new);
  }

  private static String namespaceOf(FileResource file) {
    String[] segments = file.path().parent().segments();
    return String.join(".", Arrays.copyOfRange(segments, 1, segments.length));
  }
}
