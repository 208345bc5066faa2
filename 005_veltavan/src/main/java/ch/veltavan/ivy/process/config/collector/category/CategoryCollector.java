/*
 * Gathers the task, case or start categories used across all processes of an application, with the
 * project and process where each is used. The private constructor does all the work. It walks the
 * processes in parallel, each under system rights, and collect picks one of three extractors by
 * the usage type. Every extractor feeds cache, which merges usages of the same category path into
 * one record held in a concurrent map, because several processes are handled at once.
 */
package ch.veltavan.ivy.process.config.collector.category;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.process.config.collector.BaseCollector;
import ch.veltavan.ivy.process.config.collector.CollectedUsageInfo;
import ch.veltavan.ivy.process.model.element.TaskAndCaseModifier;
import ch.veltavan.ivy.process.model.element.TaskModifier;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CategoryCollector extends BaseCollector
{
  /**
   * Keyed by category path, filled during construction and returned as it is by findAllCategories.
   */
  private final ConcurrentHashMap<CategoryPath, CollectedUsageInfo> collectedCategories = new ConcurrentHashMap<>();
  private final UsageType filterUsageType;

  public static Map<CategoryPath, CollectedUsageInfo> findAllCategories(Application app, UsageType filterUsageType)
  {
    // The map is complete once the constructor returns, because the parallel forEach finishes only
    // after every process is collected.
    return new CategoryCollector(app, filterUsageType).collectedCategories;
  }

  private CategoryCollector(Application app, UsageType filterUsageType)
  {
    this.filterUsageType = filterUsageType;
    getProcesses(app).parallel()
            .forEach(this::collectAsSystem);
  }

  @Override
  protected Void collect(IProcess process)
  {
    String projectName = process.project().name();
    String processName = formatProcessName(process);
    List<TaskAndCaseModifier> modifiers = findAllTaskAndCaseModifiers(process);
    // Only CASE, TASK and START are handled, and any other value collects nothing for the process.
    switch (filterUsageType)
    {
      case CASE:
        collectCategoriesFromCases(modifiers, projectName, processName);
        break;
      case TASK:
        collectCategoriesFromTasks(modifiers, projectName, processName);
        break;
      case START:
        collectCategoriesFromStarts(modifiers, projectName, processName);
        break;
    }
    return null;
  }

  private static List<TaskAndCaseModifier> findAllTaskAndCaseModifiers(IProcess process)
  {
    return process.getModel()
            .search()
            .type(TaskAndCaseModifier.class)
            .findDeep();
  }

  private void collectCategoriesFromStarts(List<TaskAndCaseModifier> modifiers,
          final String projectName, final String processName)
  {
    // Only modifiers that are request starts count, and the category comes from the start's
    // request.
    modifiers.stream()
            .filter(RequestStart.class::isInstance)
            .map(RequestStart.class::cast)
            .map(start -> start.getRequest().category())
            .forEach(categoryPath -> cache(categoryPath, projectName, processName));
  }

  private void collectCategoriesFromCases(List<TaskAndCaseModifier> modifiers,
          final String projectName, final String processName)
  {
    modifiers.stream()
            .map(caseModifier -> caseModifier.getCaseConfig().category())
            .forEach(categoryPath -> cache(categoryPath, projectName, processName));
  }

  private void collectCategoriesFromTasks(List<TaskAndCaseModifier> modifiers,
          final String projectName, final String processName)
  {
    // Each modifier may hold several task configs. Null entries are dropped before their category
    // is read.
    modifiers.stream()
            .map(TaskModifier::getAllTaskConfigs)
            .flatMap(Collection::stream)
            .filter(Objects::nonNull)
            .map(TaskConfig::category)
            .forEach(categoryPath -> cache(categoryPath, projectName, processName));
  }

  private void cache(CategoryPath categoryPath, String projectName, String processName)
  {
    // Root paths are skipped, so they never appear in the result.
    if (categoryPath.isRoot())
    {
      return;
    }
    CollectedUsageInfo info = new CollectedUsageInfo();
    // If two threads add the same path, putIfAbsent keeps the first record. The thread that finds
    // a record already present switches to it, so all usages of a path land in one record.
    CollectedUsageInfo existingInfo = collectedCategories.putIfAbsent(categoryPath, info);
    if (existingInfo != null)
    {
      info = existingInfo;
    }
    info.newUsage(projectName, processName);
  }
}
