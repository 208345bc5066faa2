/*
 * Gathers, for one usage type, the non-root category paths set on task and case modifiers in the
 * workspace's processes, and counts the usages of each path. The constructor does all the work: it
 * walks the processes in a parallel stream and runs collect for each through collectAsSystem.
 * findAllCategories just returns the filled map. Because processes are handled concurrently, the
 * map is a ConcurrentHashMap and each path's CollectedUsageInfo updates itself under its own lock.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.category;

import ch.veltavan.ivy.guiComponents.swt.dialogs.BaseCollector;
import ch.veltavan.ivy.guiComponents.swt.dialogs.CollectedUsageInfo;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.element.TaskAndCaseModifier;
import ch.veltavan.ivy.process.model.element.TaskModifier;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CategoryCollector extends BaseCollector
{
  /**
   * Keyed by the workflow CategoryPath, so equal paths from different processes merge into one
   * usage entry.
   */
  private final ConcurrentHashMap<CategoryPath, CollectedUsageInfo> collectedCategories = new ConcurrentHashMap<>();
  private final UsageType filterUsageType;

  public static Map<CategoryPath, CollectedUsageInfo> findAllCategories(IIvyProject ivyProject, UsageType filterUsageType)
  {
    return new CategoryCollector(ivyProject, filterUsageType).collectedCategories;
  }

  private CategoryCollector(IIvyProject ivyProject, UsageType filterUsageType)
  {
    this.filterUsageType = filterUsageType;

    // With a null project nothing is collected and the map stays empty.
    if (ivyProject!=null)
    {
      getProcessesInWorkspace(ivyProject).parallelStream()
        .forEach(this::collectAsSystem);
    }
  }

  @Override
  protected Void collect(IProcess process)
  {
    String projectName = process.getResource().getProject().getName();
    String processName = formatProcessName(process);

    List<TaskAndCaseModifier> modifiers = findAllTaskAndCaseModifiers(process);

    // The usage type picks which category paths are read: the request start's own path, the case
    // config's path, or the path of every task config.
    switch (filterUsageType)
    {
      case CASE: collectCategoriesFromCases(modifiers, projectName, processName); break;
      case TASK: collectCategoriesFromTasks(modifiers, projectName, processName); break;
      case START: collectCategoriesFromStarts(modifiers, projectName, processName); break;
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

  private void collectCategoriesFromStarts(List<TaskAndCaseModifier> modifiers, String projectName, String processName)
  {
    // Only modifiers that are request starts count here; all others are skipped.
    modifiers.stream()
            .filter(RequestStart.class::isInstance).map(RequestStart.class::cast)
            .map(RequestStart::getCategoryPath)
            .map(CategoryCollector::toWorkflowPath)
            .forEach(categoryPath -> cache(categoryPath, projectName, processName));
  }
  
  private void collectCategoriesFromCases(List<TaskAndCaseModifier> modifiers, String projectName, String processName)
  {
    modifiers.stream()
            .map(caseModifier -> caseModifier.getCaseConfig().getCategoryPath())
            .map(CategoryCollector::toWorkflowPath)
            .forEach(categoryPath -> cache(categoryPath, projectName, processName));
  }

  private void collectCategoriesFromTasks(List<TaskAndCaseModifier> modifiers, String projectName, String processName)
  {
    // One modifier can hold several task configs, and each one becomes its own usage. Null configs
    // are dropped.
    modifiers.stream()
            .map(TaskModifier::getAllTaskConfigs)
            .flatMap(Collection::stream)
            .filter(Objects::nonNull)
            .map(TaskConfig::getCategoryPath)
            .map(CategoryCollector::toWorkflowPath)
            .forEach(categoryPath -> cache(categoryPath, projectName, processName));
  }

  /**
   * The process model keeps its own category path type; the dialogs list the workflow one.
   */
  private static CategoryPath toWorkflowPath(ch.veltavan.ivy.process.model.element.value.task.CategoryPath path)
  {
    // Only the raw path text is carried over into the workflow type.
    return new CategoryPath(path.getRawPath());
  }

  private void cache(CategoryPath categoryPath, String projectName, String processName)
  {
    // Root paths are not recorded.
    if (categoryPath.isRoot())
    {
      return;
    }
    
    // putIfAbsent keeps creation race-free: if two threads meet a new path at once, one info wins
    // and both usages count into it. For example, two usages in project shop, in processes
    // billing/Invoice and billing/Refund, give 2 usages with the path "shop".
    var info = new CollectedUsageInfo();
    var existingInfo = collectedCategories.putIfAbsent(categoryPath, info);
    if (existingInfo != null)
    {
      info = existingInfo;
    }
    info.newUsage(projectName, processName);
  }
}
