/*
 * Exposes the elements a process run passed through, in the order of the given list, as element
 * objects, as names or as process ids. Each name or id list is derived from the underlying process
 * element at call time.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.client.History;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.client.internal.element.AbstractBpmElement;
import ch.veltavan.ivy.bpm.engine.client.internal.element.BpmProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;
import java.util.stream.Collectors;

public class HistoryImpl implements History
{

  private final List<BpmProcessElement> elements;

  public HistoryImpl(List<BpmProcessElement> list)
  {
    API.checkParameterNotNull(list, "elements");
    // The given list is kept, not copied, so later changes to it show up in every accessor.
    this.elements = list;
  }

  @Override
  public List<BpmElement> elements()
  {
    // List.copyOf widens the element type to BpmElement and returns an unmodifiable snapshot, so
    // callers cannot change the stored list through it.
    return List.copyOf(elements);
  }

  @Override
  public List<String> elementNames()
  {
    // Maps each element to its process element and then to its name, keeping history order, so an
    // element visited twice gives its name twice.
    return elements.stream()
            .map(AbstractBpmElement::toProcessElement)
            .map(IProcessElement::getName)
            .collect(Collectors.toList());
  }

  @Override
  public List<PID> elementPids()
  {
    return elements.stream()
            .map(AbstractBpmElement::toProcessElement)
            .map(IProcessElement::getId)
            .collect(Collectors.toList());
  }

}
