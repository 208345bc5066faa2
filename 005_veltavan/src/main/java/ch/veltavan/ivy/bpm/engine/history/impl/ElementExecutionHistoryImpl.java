/*
 * Records one execution of an element. push stamps the current time and stores a snapshot of the
 * process data under the input name. The snapshot is held through a soft reference, so the garbage
 * collector may reclaim it under memory pressure. The owning request history calls push right
 * after creating the entry, and later calls clearData to drop the snapshot while the timestamp
 * stays.
 */
package ch.veltavan.ivy.bpm.engine.history.impl;

import ch.veltavan.ivy.bpm.engine.history.ElementDataHistory;
import ch.veltavan.ivy.bpm.engine.history.ElementExecutionHistory;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.lang.ref.SoftReference;
import java.util.Date;

public class ElementExecutionHistoryImpl implements ElementExecutionHistory
{
  /**
   * Back reference to the request history that created and lists this entry.
   */
  public ElementRequestHistoryImpl elementRequestHistory;
  private SoftReference<ElementDataHistoryImpl> elementDataHistory;
  private Date time;

  public ElementExecutionHistoryImpl(ElementRequestHistoryImpl elementRequestHistory)
  {
    this.elementRequestHistory = elementRequestHistory;
  }

  @Override
  public Date getExecutionTime()
  {
    return this.time;
  }

  @Override
  public ElementDataHistory getData()
  {
    // Returns null once the referent has been cleared by clearData or reclaimed by the garbage
    // collector.
    return elementDataHistory.get();
  }

  public void push(InputName inputName, Object processData)
  {
    time = new Date();
    ElementDataHistoryImpl realElementDataHistory = new ElementDataHistoryImpl();

    // CompositeObject values are deep-cloned so later changes to the live process data do not
    // alter the snapshot; other values are stored as the same reference.
    if (processData instanceof CompositeObject)
    {
      processData = ((CompositeObject) processData).deepClone();
    }
    
    // Without an input name the snapshot stays empty, but it is still stored.
    if (inputName != null)
    {
      realElementDataHistory.addAttribute(inputName.toString(), processData);
    }
    
    this.elementDataHistory = new SoftReference<ElementDataHistoryImpl>(realElementDataHistory);
  }

  @Override
  public void clearData()
  {
    this.elementDataHistory.clear();
  }

}
