package ch.veltavan.ivy.process.config.collector.tag;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.process.config.collector.BaseCollector;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class TagCollector extends BaseCollector
{
  private final Set<String> collectedTags;

  private static Set<String> findAllWorkspaceTags(Application app)
  {
    return new TagCollector(app).collectedTags;
  }
  
  /**
   * Returns the workspace tags that are not in Tags.STANDARD, plus the element's predefined tags,
   * sorted. A workspace tag that matches a predefined tag, ignoring case, is listed once as the
   * predefined tag.
   */
  public static List<String> findAllTags(Application app, Tagable tagable)
  {
    var wsTags = findAllWorkspaceTags(app);
    var preDefined = tagable.getPredefinedTags().toList();
    var customTags = wsTags.stream().filter(Predicate.not(Tags.STANDARD::contains))
        .filter(tag -> preDefined.stream().noneMatch(tag::equalsIgnoreCase));
    
    return Stream.concat(customTags, preDefined.stream())
        .sorted()
        .toList();
  }

  private TagCollector(Application app)
  {
    // filled from a parallel stream, so the set must be thread safe
    collectedTags = ConcurrentHashMap.newKeySet();
    getProcesses(app).parallel().forEach(this::collect);
  }

  @Override
  protected Void collect(IProcess process)
  {
    // Null and empty tags are dropped before they reach the concurrent set. The set removes
    // duplicates across processes.
    process.getModel().getElements().stream()
      .filter(Tagable.class::isInstance)
      .map(Tagable.class::cast)
      .flatMap(tagable -> tagable.getTags().toList().stream())
      .filter(Objects::nonNull)
      .filter(Predicate.not(String::isEmpty))
      .forEach(collectedTags::add);

    return null;
  }
}
