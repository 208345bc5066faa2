/*
 * Answers By searches for one process by first narrowing the candidate elements and then handing
 * them to a ProcessElementFinder. It reads a PID filter and a type filter from the condition. A
 * PID for another process guid yields nothing. The type picks which streams are built: nodes with
 * their connectors plus lanes, only lanes, only matching nodes, or only connectors. Deep searches
 * also include embedded process elements so the delegate can descend into them.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.search.ProcessElementFinder;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ProcessElementFinderS<T extends BaseElement> implements By.Finder<T> {

  private final SchemaRepo repo;
  private final ElementFactoryS factory;
  private final SchemaProcessInternal process;

  public ProcessElementFinderS(SchemaProcessInternal process) {
    this.repo = process.repo();
    this.factory = process.elementFactory();
    this.process = process;
  }

  @Override
  public List<T> find(By<T> condition) {
    // Shallow lookups pass deep=false, so embedded process elements are added only when the type
    // itself selects them.
    return (List<T>) finder(condition, false).find((By<BaseElement>) condition);
  }

  @Override
  public T findOne(By<T> condition) {
    return (T) finder(condition, false).findOne((By<BaseElement>) condition);
  }

  @Override
  public List<T> findDeep(By<T> condition) {
    return (List<T>) finder(condition, true).findDeep((By<BaseElement>) condition);
  }

  @Override
  public T findOneDeep(By<T> condition) {
    return (T) finder(condition, true).findOneDeep((By<BaseElement>) condition);
  }

  /**
   * Materializes the candidate stream into a list on every search; nothing is cached between
   * calls.
   */
  private ProcessElementFinder<BaseElement> finder(By<T> condition, boolean deep) {
    var elements = candidates(condition, deep);
    return new ProcessElementFinder<BaseElement>(elements.toList());
  }

  @SuppressWarnings("unchecked")
  public Stream<BaseElement> candidates(By<T> condition, boolean deep) {
    var filters = condition.toFilters();
    var pidFilter = pidFilter(filters);
    // If the condition names a PID whose process guid differs from this process's guid, the result
    // is empty and no elements are created.
    if (pidFilter.isPresent() && !Objects.equals(process.getPid().getProcessGuid(), pidFilter.get().getProcessGuid())) {
      return Stream.of();
    }
    Class<? extends BaseElement> typeFilter = typeFilter(filters);
    return elements(typeFilter, deep).map(BaseElement.class::cast);
  }

  private Class<? extends BaseElement> typeFilter(List<By.Filter<BaseElement>> filters) {
    // Only the first type filter counts, and one for BaseElement is skipped because it does not
    // narrow anything; null means no narrowing.
    return filters.stream()
            .filter(By.TypeFilter.class::isInstance)
            .map(By.TypeFilter.class::cast)
            .map(filter -> filter.typeToMatch)
            .filter(type -> !Objects.equals(type, BaseElement.class))
            .findFirst()
            .orElse(null);
  }

  private Optional<PID> pidFilter(List<By.Filter<BaseElement>> filters) {
    return filters.stream()
            .filter(By.PidFilter.class::isInstance)
            .map(By.PidFilter.class::cast)
            .map(filter -> filter.pidToMatch)
            .findFirst();
  }
  
  private Stream elements(Class<? extends BaseElement> typeFilter, boolean deep) {
    // With no useful type, each node comes first, followed by its own connectors, and all lanes
    // come after every node.
    if (typeFilter == null
            || typeFilter == BaseElement.class
            || typeFilter == HierarchicElement.class) {
      var elements = nodes().flatMap(n -> Stream.concat(Stream.of(n), connectorsOf(n)));
      return Stream.concat(elements, lanes());
    }
    // Lane types yield only lanes; in a deep search the embedded process elements are added so
    // lanes inside them can be reached.
    if (Lane.class.isAssignableFrom(typeFilter)) {
      var lanes = lanes().map(BaseElement.class::cast);
      if (deep) {
        return Stream.concat(lanes, embedded());
      }
      return lanes;
    }
    var nodes = nodes();
    if (NodeElement.class.isAssignableFrom(typeFilter)) {
      // Keeps nodes of the requested type; in a deep search, embedded process elements are kept
      // even when they do not match the type.
      Predicate<NodeElement> selector = typeFilter::isInstance;
      if (deep) {
        selector = selector.or(EmbeddedProcessElement.class::isInstance);
      }
      return nodes.filter(selector);
    }
    if (Connector.class.isAssignableFrom(typeFilter)) {
      // Connector types yield every node's connectors, plus the embedded process elements
      // themselves in a deep search.
      return nodes.flatMap(n -> Stream.concat(connectorsOf(n), embedded(n, deep)));
    } else {
      // Types outside the lane, node and connector hierarchies produce no candidates at all.
      return Stream.of();
    }
  }

  private Stream<NodeElement> embedded(NodeElement n, boolean deep) {
    if (deep && n instanceof EmbeddedProcessElement) {
      return Stream.of(n);
    }
    return Stream.empty();
  }

  private Stream<NodeElement> nodes() {
    // flatMap lets one schema node produce several elements through createWithBoundaries.
    return repo.nodes().flatMap(factory::createWithBoundaries);
  }

  private Stream<NodeElement> embedded() {
    // Filters on the schema type before creating anything, so only embedded process elements are
    // built, using plain create.
    return repo.nodes()
            .filter(s -> EmbeddedProcessElement.class.isAssignableFrom(s.type))
            .map(factory::create);
  }

  private Stream<Lane> lanes() {
    return LaneRepo.of(process).getLanes().stream();
  }

  private static Stream<? extends Connector> connectorsOf(NodeElement node) {
    // Annotations contribute their out associations instead of outgoing sequence flows.
    if (node instanceof ProcessAnnotation annotation) {
      return annotation.getOutAssociations().stream();
    } else {
      return node.getOutgoing().stream();
    }
  }
  
}
