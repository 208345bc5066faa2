/*
 * Holds the process data snapshots recorded per element, keyed by process id, each list in
 * recording order. It answers lookups for one element or for the last one recorded. Every lookup
 * copies the stored list, so callers cannot change the stored data.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.client.ProcessData;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.client.internal.element.AbstractBpmElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProcessDataImpl implements ProcessData
{

  private final Map<PID, LinkedList<CompositeObject>> datas;
  private final PID last;

  public ProcessDataImpl(Map<PID, LinkedList<CompositeObject>> datas, PID last)
  {
    API.checkParameterNotNull(datas, "datas");
    // Map.copyOf makes the map unmodifiable and rejects null keys or values, but the lists it
    // holds are the caller's own.
    this.datas = Map.copyOf(datas);
    this.last = last;
  }

  @Override
  public <T extends CompositeObject> T last()
  {
    if (last == null)
    {
      // No last element means no data, so null is returned here rather than looking up a null key.
      return null;
    }
    return (T) onElement(last).peekLast();
  }

  @Override
  public <T extends CompositeObject> T lastOnElement(BpmElement element)
  {
    // An element with no recorded data maps to an empty list, so peekLast yields null.
    return (T) this.onElement(toPid(element)).peekLast();
  }

  @Override
  public <T extends CompositeObject> List<T> onElement(BpmElement element)
  {
    return this.onElement(toPid(element));
  }

  private static PID toPid(BpmElement element)
  {
    // The element must be an AbstractBpmElement; any other implementation fails this cast with a
    // ClassCastException.
    return ((AbstractBpmElement) element).toProcessElement().getId();
  }

  private <T extends CompositeObject> LinkedList<T> onElement(PID pid)
  {
    // Unknown ids give a new empty list, and known ids give a new LinkedList copy. The cast to T
    // is unchecked, so a wrong type only fails when the caller reads the element.
    return datas.getOrDefault(pid, new LinkedList<>()).stream()
            .map(data -> (T) data)
            .collect(Collectors.toCollection(LinkedList::new));
  }

}
