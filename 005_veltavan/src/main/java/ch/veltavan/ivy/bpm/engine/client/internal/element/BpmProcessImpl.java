/*
 * Builds process selections, each holding a readable description and a predicate on a top-level
 * process. As a process element filter, it tests an element through the element's top-level
 * process. The name selection goes through StringMatcher, which builds the description and the
 * predicate and hands both back to the private constructor. The id and path selections build their
 * predicate directly. element() and elementName narrow the selection further, to elements of the
 * matching processes.
 */
package ch.veltavan.ivy.bpm.engine.client.internal.element;

import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.client.element.BpmProcess;
import ch.veltavan.ivy.bpm.engine.client.element.ElementTypeSelector;
import ch.veltavan.ivy.bpm.engine.client.element.StringSelector;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;

import java.util.function.Predicate;

/**
 * Selects the process elements of the processes that match: by name, by id (the process guid) or
 * by path (the full qualified name of the process).
 */
public class BpmProcessImpl implements BpmProcess, IProcessElementFilter {

  private final String description;
  private final Predicate<ITopLevelProcess> processFilter;

  private BpmProcessImpl(String description, Predicate<ITopLevelProcess> processFilter) {
    this.description = description;
    this.processFilter = processFilter;
  }

  public static BpmProcess name(String name) {
    // StringMatcher compares with StringUtils.equals, so a null name matches processes whose name
    // is null.
    return name().isEqualTo(name);
  }

  public static StringSelector<BpmProcess> name() {
    return new StringMatcher<>("process name", ITopLevelProcess::getName,
            (description, filter) -> new BpmProcessImpl(description, filter));
  }

  public static BpmProcess id(String id) {
    // A process without an id never matches, because the null check comes before the guid is read.
    return new BpmProcessImpl("process id '" + id + "'",
            process -> process.getId() != null && id.equals(process.getId().getProcessGuid()));
  }

  public static BpmProcess path(String path) {
    return new BpmProcessImpl("process path '" + path + "'",
            process -> path.equals(process.getFullQualifiedName()));
  }

  @Override
  public ElementTypeSelector element() {
    // Passes this selection to BpmElementImpl.process, so element choices apply only inside the
    // matching processes.
    return BpmElementImpl.process(this);
  }

  @Override
  public BpmElement elementName(String name) {
    return element().name(name);
  }

  @Override
  public boolean test(IProcessElement element) {
    ITopLevelProcess process = element.getTopLevelProcess();
    // An element that has no top-level process never matches, so the process predicate never gets
    // null.
    return process != null && processFilter.test(process);
  }

  @Override
  public String toString() {
    return description;
  }
}
