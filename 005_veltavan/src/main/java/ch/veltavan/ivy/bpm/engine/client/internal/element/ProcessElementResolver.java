/*
 * Resolves a BpmElementImpl selector to exactly one process element across all engines known to
 * IBpmEngineManager. Each engine's model service is searched, and engines without matches are
 * dropped. resolve() requires exactly one element in total and otherwise throws
 * IllegalArgumentException with a listing of candidates. tryToResolve() returns empty in those
 * cases instead. When nothing matches, the message comes from progressively looser searches: first
 * without the element filter, then also without the type filter, and finally from all processes.
 * Each listing is sorted and capped at MAX_LINES entries.
 */
package ch.veltavan.ivy.bpm.engine.client.internal.element;

import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ProcessElementResolver {

  /**
   * Upper bound on entries printed by asMessage; any further entries are reported only as a count.
   */
  private static final int MAX_LINES = 20;

  private final BpmElementImpl element;

  public ProcessElementResolver(BpmElementImpl element) {
    this.element = element;
  }

  /**
   * The order of the checks matters: assertNotEmpty must run first, because moreThanOneElement
   * reads results.get(0) and would fail on an empty list.
   */
  public ResolveResult resolve() {
    List<InternalResult> results = search(element);
    assertNotEmpty(results);
    assertNoMoreThanOne(results);
    return toResult(results);
  }

  /**
   * Package-private variant that answers empty for zero or several matches and builds no error
   * message; isEmpty is tested before moreThanOneElement for the same get(0) reason.
   */
  Optional<ResolveResult> tryToResolve() {
    List<InternalResult> results = search(element);
    if (results.isEmpty() || moreThanOneElement(results)) {
      return Optional.empty();
    }
    return Optional.of(toResult(results));
  }

  /**
   * Gives one InternalResult per engine with at least one match, because engines without matches
   * return null and are filtered out; the list size therefore counts engines, not elements.
   */
  private static List<InternalResult> search(BpmElement sel) {
    return IBpmEngineManager.instance()
            .getBpmEngines().stream()
            .map(engine -> search(engine, sel))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  private static InternalResult search(IBpmEngine engine, BpmElement sel) {
    // The selector is cast to IProcessElementFilter, so every BpmElement passed here must also
    // implement that interface.
    List<IProcessElement> matchingElements = engine.getModelService()
            .searchMatchingProcessElements((IProcessElementFilter) sel);
    if (matchingElements.isEmpty()) {
      return null;
    }
    return new InternalResult(engine, matchingElements);
  }

  /**
   * Throws whenever results is empty and never returns in that case. The message lists the first
   * of the looser searches that finds anything, so a selector with a wrong element filter but a
   * right type shows the elements that match without that filter.
   */
  private void assertNotEmpty(List<InternalResult> results) {
    if (results.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      builder.append("No process element found for '").append(element).append("'");
      //if no element is found try to search for it ignoring the element filter
      BpmElementImpl sel = element.removeElementFilter();
      results = search(sel);
      if (!results.isEmpty()) {
        builder.append( " in:\n");
        builder.append(asMessage(results));
        throw new IllegalArgumentException(builder.toString());
      }
      //if no element is found try to search for it ignoring the element and type
      sel = sel.removeTypeFilter();
      results = search(sel);
      if (!results.isEmpty()) {
        builder.append(" in:\n");
        builder.append(asMessage(results));
        throw new IllegalArgumentException(builder.toString());
      }
      //if search again was unsuccessful answer with all processes of all engines
      builder.append(" in:\n");
      builder.append(asMessage(processes()));
      throw new IllegalArgumentException(builder.toString());
    }
  }

  private static String asMessage(List<InternalResult> results) {
    return asMessage(processElements(results));
  }

  private void assertNoMoreThanOne(List<InternalResult> results) {
    if (moreThanOneElement(results)) {
      StringBuilder builder = new StringBuilder();
      builder.append("More than one process element matches '").append(element).append("' in:\n");
      builder.append(asMessage(results));
      throw new IllegalArgumentException(builder.toString());
    }
  }

  /**
   * True when two or more engines matched, or when a single engine matched two or more elements;
   * results must not be empty.
   */
  private static boolean moreThanOneElement(List<InternalResult> results) {
    if (results.size() > 1 || results.get(0).processElements.size() > 1) {
      return true;
    }
    return false;
  }

  private static Stream<String> processElements(List<InternalResult> results) {
    return results.stream()
            .flatMap(result -> result.processElements.stream())
            .sorted(IProcessElement.NAME_THEN_ID_COMPARATOR)
            .map(IProcessElement::toDisplayString);
  }
  
  private static Stream<String> processes() {
    return IBpmEngineManager.instance()
            .getBpmEngines().stream()
            .flatMap(engine -> engine.getModelService().getProcesses().stream())
            .sorted(ITopLevelProcess.FULL_QUALIFIED_NAME_COMPARATOR)
            .map(IProcess::toDisplayString);
  }
  
  /**
   * Worked example: with 23 entries, the first 20 are joined by ",\n", then ",\n... and 3 more."
   * is appended, then "]". An empty stream yields "[]". The AtomicInteger serves as a counter that
   * the lambda can change.
   */
  private static String asMessage(Stream<String> elements) {
    StringBuilder message = new StringBuilder("[");
    AtomicInteger count = new AtomicInteger(0);
    elements.forEachOrdered(element -> {
      int current = count.incrementAndGet();
      if (current <= MAX_LINES) {
        if (current > 1) {
          message.append(",\n");
        }
        message.append(element);
      }
    });
    if (count.get() > MAX_LINES) {
      message.append(",\n... and ").append(count.get() - MAX_LINES).append(" more.");
    }
    message.append("]");
    return message.toString();
  }

  /**
   * Valid only after the single-match checks, where there is exactly one engine holding exactly
   * one element.
   */
  private static ResolveResult toResult(List<InternalResult> results) {
    InternalResult result = results.get(0);
    return new ResolveResult(result.engine, result.processElements.get(0));
  }

  /**
   * Pairs an engine with its non-empty list of matching elements.
   */
  private static final class InternalResult {

    private final IBpmEngine engine;
    private final List<IProcessElement> processElements;

    private InternalResult(IBpmEngine engine, List<IProcessElement> processElements) {
      this.engine = engine;
      this.processElements = processElements;
    }
  }
}
