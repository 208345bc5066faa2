/*
 * Builds immutable selections of process elements for tests, each made of up to three optional
 * filters: process, type and element. The static factories start a selection from a pid or a
 * process. The name, field id and type methods return a new instance that carries the changed part
 * and copies the other two. test accepts an element only if every set filter accepts it, which
 * lets a selection serve as an IProcessElementFilter. toProcessElement passes the selection to
 * ProcessElementResolver, and toString joins the descriptions of the filters.
 */
package ch.veltavan.ivy.bpm.engine.client.internal.element;

import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElementType;
import ch.veltavan.ivy.bpm.engine.client.element.BpmProcess;
import ch.veltavan.ivy.bpm.engine.client.element.ElementTypeSelector;
import ch.veltavan.ivy.bpm.engine.client.element.StringSelector;
import ch.veltavan.ivy.bpm.engine.client.element.TypeSelector;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A selection of a process element: by process, by element type and by element (name, field id or
 * pid). Each part is optional; every selector returns a new selection. The selection is resolved
 * to the one matching process element of all engines when it is used.
 */
public class BpmElementImpl extends AbstractBpmElement
        implements BpmElementType, ElementTypeSelector, TypeSelector, IProcessElementFilter {

  /**
   * A part is null when it is not set; test and toString skip null parts, so a selection with no
   * parts matches every element and prints as "".
   */
  private final Filter process;
  private final Filter type;
  private final Filter element;

  /**
   * Pairs the text that toString shows with the predicate that test applies.
   */
  private record Filter(String description, Predicate<IProcessElement> predicate) {
  }

  private BpmElementImpl(Filter process, Filter type, Filter element) {
    this.process = process;
    this.type = type;
    this.element = element;
  }

  public static BpmElement pid(PID pid) {
    // equals is called on the given pid, so an element whose id is null fails to match instead of
    // throwing.
    return new BpmElementImpl(null, null, new Filter("pid '" + pid + "'", e -> pid.equals(e.getId())));
  }

  public static BpmElement pid(String pid) {
    return pid(PID.of(pid));
  }

  public static ElementTypeSelector process(BpmProcess process) {
    // The process must also implement IProcessElementFilter; any other BpmProcess makes this cast
    // throw ClassCastException.
    IProcessElementFilter processFilter = (IProcessElementFilter) process;
    return new BpmElementImpl(new Filter(process.toString(), processFilter), null, null);
  }

  @Override
  public BpmElement name(String name) {
    return name().isEqualTo(name);
  }

  @Override
  public StringSelector<BpmElement> name() {
    // The callback turns the description and predicate chosen on the matcher into the element part
    // of a new selection; name(String) reaches it through isEqualTo.
    return new StringMatcher<IProcessElement, BpmElement>("element name", IProcessElement::getName,
            (description, filter) -> withElement(new Filter(description, filter)));
  }

  @Override
  public BpmElement fieldId(String fieldId) {
    // Elements without an id never match.
    return withElement(new Filter("field id '" + fieldId + "'",
            e -> e.getId() != null && fieldId.equals(e.getId().getFieldId())));
  }

  @Override
  public TypeSelector type() {
    // Returns this, not a copy; the type methods called next build the new selection.
    return this;
  }

  @Override
  public BpmElementType start() {
    return withType("start", ofType("RequestStart"));
  }

  @Override
  public BpmElementType end() {
    return withType("end", ofType("TaskEnd"));
  }

  @Override
  public BpmElementType task() {
    // An element counts as a task if it is one of the two task switch types or a user task.
    return withType("task", IProcessElementFilter.or(ofType("TaskSwitchEvent"), ofType("TaskSwitchGateway"),
            IProcessElementFilter.userTask()));
  }

  @Override
  public BpmElementType ui() {
    return withType("ui", IProcessElementFilter.uiElement());
  }

  @Override
  public BpmElementType htmlDialog() {
    return withType("html dialog", IProcessElementFilter.htmlDialog());
  }

  @Override
  public BpmElementType webPage() {
    return withType("web page", IProcessElementFilter.webPage());
  }

  @Override
  public BpmElementType subStart() {
    return withType("sub start", ofType("CallSubStart"));
  }

  private static IProcessElementFilter ofType(String type) {
    return e -> type.equals(e.getType());
  }

  private BpmElementImpl withType(String description, IProcessElementFilter filter) {
    // Replaces only the type part, so calling start() and then end() leaves only the end filter.
    return new BpmElementImpl(process, new Filter("type " + description, filter), element);
  }

  private BpmElementImpl withElement(Filter filter) {
    return new BpmElementImpl(process, type, filter);
  }

  /**
   * @return this selection without the element part (name, field id or pid)
   */
  BpmElementImpl removeElementFilter() {
    return new BpmElementImpl(process, type, null);
  }

  /**
   * @return this selection without the type part
   */
  BpmElementImpl removeTypeFilter() {
    return new BpmElementImpl(process, null, element);
  }

  @Override
  public boolean test(IProcessElement processElement) {
    // For example, process p, type start and a name filter together match only a start element
    // with that name in p.
    return Stream.of(process, type, element)
            .filter(Objects::nonNull)
            .allMatch(filter -> filter.predicate().test(processElement));
  }

  /**
   * Resolves the selection; throws IllegalArgumentException unless exactly one process element
   * matches.
   */
  @Override
  public IProcessElement toProcessElement() {
    return new ProcessElementResolver(this).resolve().processElement();
  }

  @Override
  public String toString() {
    // For example, process(p).type().start() prints p's toString followed by ", type start".
    return Stream.of(process, type, element)
            .filter(Objects::nonNull)
            .map(Filter::description)
            .collect(Collectors.joining(", "));
  }
}
