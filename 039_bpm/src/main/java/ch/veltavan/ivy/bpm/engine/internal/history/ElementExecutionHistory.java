/*
 * Records one execution of a process element within a request: push stamps the time, stores the
 * incoming process data under the input's name in a fresh ElementDataHistory, and notifies the
 * shared listener list with this entry. The data is held only through a SoftReference, so the
 * garbage collector or clearData can drop it while the timestamp and the request link remain.
 */
package ch.veltavan.ivy.bpm.engine.internal.history;

import ch.veltavan.ivy.bpm.engine.restricted.history.ElementDataHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementDataHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementExecutionHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistoryListener;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementRequestHistory;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.List;

public class ElementExecutionHistory implements IElementExecutionHistory
{

  public ElementRequestHistory elementRequestHistory;
  private final List<IElementHistoryListener> listeners;
  /**
   * Null until push runs; after that the referent may vanish under memory pressure or through
   * clearData.
   */
  private SoftReference<ElementDataHistory> elementDataHistory;
  private Date time;

  public ElementExecutionHistory(ElementRequestHistory elementRequestHistory, List<IElementHistoryListener> listeners)
  {
    this.elementRequestHistory = elementRequestHistory;
    this.listeners = listeners;
  }

  @Override
  public Date getExecutionTime()
  {
    return time;
  }

  @Override
  public IElementDataHistory getData()
  {
    // Returns null once the soft reference has been cleared.
    return elementDataHistory.get();
  }

  @Override
  public IElementRequestHistory getElementRequestHistory()
  {
    return elementRequestHistory;
  }

  public void push(InputName inputName, Object processData)
  {
    time = new Date();
    ElementDataHistory realElementDataHistory = new ElementDataHistory();
    // A CompositeObject is stored as the result of deepClone rather than as the live object; any
    // other value is stored as passed.
    if (processData instanceof CompositeObject)
    {
      processData = ((CompositeObject) processData).deepClone();
    }
    // With no input name an empty ElementDataHistory is still stored and listeners are still
    // notified.
    if (inputName != null)
    {
      realElementDataHistory.addAttribute(inputName.toString(), processData);
    }

    elementDataHistory = new SoftReference<ElementDataHistory>(realElementDataHistory);
    notifyExecutionHistoryAdded();
  }

  private void notifyExecutionHistoryAdded()
  {
    for (IElementHistoryListener listener : listeners)
    {
      listener.elementExecutionHistoryAdded(this);
    }
  }

  public void clearData()
  {
    elementDataHistory.clear();
  }

}
