/*
 * Stops or re-checks intermediate event beans when their workflow elements change. workflowChanged
 * ignores every event whose object class is not IIntermediateEventElement. A DELETED event stops
 * the bean registered under the element's database id. A CHANGED event goes to
 * updateEnablingState, which compares the holder's running state with the element's enabled state.
 * Each lookup walks the engines of the shared engine manager in order and uses the first engine
 * that has info for the id, casting each engine to ProcessIntermediateEventBeanEngine.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngine;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanInfo;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;
import ch.veltavan.log.Logger;

/**
 * Intermediate event elements may be changed or deleted.
 * The corresponding event bean must be stopped/updated to don't run an obsolete bean. 
 */
class ProcessIntermediateEventBeanWorkflowListener implements IWorkflowListener
{
  private static final Logger LOGGER = Logger.getClassLogger(ProcessIntermediateEventBeanWorkflowListener.class);
  /**
   * Supplies the engines searched on every event. Each engine is cast to
   * ProcessIntermediateEventBeanEngine, so any other implementation in the manager makes these
   * lookups throw ClassCastException.
   */
  private final ProcessIntermediateEventBeanEngineManager beanEngineManager;
  
  ProcessIntermediateEventBeanWorkflowListener(ProcessIntermediateEventBeanEngineManager beanEngineManager)
  {
    this.beanEngineManager = beanEngineManager;
  }  
    
  @Override
  public void workflowChanged(WorkflowChangeEvent event)
  {
    // Event kinds other than DELETED and CHANGED fall through both branches and are ignored.
    if (event.workflowObjectClass().equals(IIntermediateEventElement.class))
    {
      if (event.kind().equals(WorkflowChangeEventKind.DELETED))
      {
        stopEventBean(event.workflowObjectId());
      }  
      else if (event.kind().equals(WorkflowChangeEventKind.CHANGED))
      {
        updateEnablingState(event.workflowObjectId());
      }
    }
  }

  /**
   * Stops the bean in the first engine that knows the id and returns without checking later
   * engines, so one id is treated as belonging to at most one engine. If no engine knows the id,
   * nothing happens.
   */
  private void stopEventBean(long eventDbId)
  {
    for (IProcessIntermediateEventBeanEngine eventBeanEngine : beanEngineManager.getEngines())
    {
      IProcessIntermediateEventBeanInfo eventBeanInfo = 
              ((ProcessIntermediateEventBeanEngine)eventBeanEngine).getEventBeanInfo(eventDbId);
      if (eventBeanInfo != null)
      {
        ((ProcessIntermediateEventBeanEngine)eventBeanEngine).stopIntermediateEventBean(eventBeanInfo);
        return;
      }      
    } 
  }
  
  /**
   * Returns quietly when no engine has info for the id, or when that info has no holder yet.
   */
  private void updateEnablingState(long processElementDatabaseId)
  {
    IProcessIntermediateEventBeanInfo eventBeanInfo = 
            getEventBeanInfo(processElementDatabaseId);
    if (eventBeanInfo==null)
    {
      return;        
    }    
    IProcessIntermediateEventBeanHolder eventBeanHolder = eventBeanInfo.getEventBeanHolder(); 
    if (eventBeanHolder == null)
    {
      return;
    }
    
    // The element of this generation has no enabled flag of its own, so it keeps the holder's
    // current running state.
    boolean isElementEnabled = eventBeanHolder.isRunning();

    if (eventBeanHolder.isRunning() == isElementEnabled)
    {
      return;
    }
    
    if (isElementEnabled)
    {   
      IProcessIntermediateEventBeanEngine eventBeanEngine = getEventBeanEngine(processElementDatabaseId);
      if (eventBeanEngine.getServiceState().equals(ServiceState.RUNNING)==false)
      {
        return;
      }
    }
    
    try
    {
      ServiceState serviceState = eventBeanHolder.getServiceState();

      if (isElementEnabled && ServiceState.STOPPED.equals(serviceState))
      {
        eventBeanHolder.start();
      }
      else if (!isElementEnabled && ServiceState.RUNNING.equals(serviceState))
      {
        eventBeanHolder.stop();
      }
    }
    catch (Exception ex)
    {
      String startOrStop = isElementEnabled ? "start" : "stop";
      LOGGER.error("Could not '"+startOrStop+"' the 'Intermediate Event Bean': "+eventBeanHolder.getName());
    }      
  }

  /**
   * Uses the same first-match search as stopEventBean but returns the info instead of acting on
   * it. Returns null when no engine knows the id.
   */
  private IProcessIntermediateEventBeanInfo getEventBeanInfo(long processElementDatabaseId)
  {
    for (IProcessIntermediateEventBeanEngine eventBeanEngine : beanEngineManager.getEngines())
    {
      IProcessIntermediateEventBeanInfo eventBeanInfo = 
              ((ProcessIntermediateEventBeanEngine)eventBeanEngine).getEventBeanInfo(processElementDatabaseId);
      if (eventBeanInfo != null)
      {
        return eventBeanInfo;
      }    
    }    
    return null;
  }
  
  /**
   * Returns the engine that owns the id by the same first-match search, or null when none matches.
   * The result is only safe to dereference after the info has already been found for that id.
   */
  private IProcessIntermediateEventBeanEngine getEventBeanEngine(long processElementDatabaseId)
  {
    for (IProcessIntermediateEventBeanEngine eventBeanEngine : beanEngineManager.getEngines())
    {
      IProcessIntermediateEventBeanInfo eventBeanInfo = 
              ((ProcessIntermediateEventBeanEngine)eventBeanEngine).getEventBeanInfo(processElementDatabaseId);
      if (eventBeanInfo != null)
      {
        return eventBeanEngine;
      }    
    }  
    return null;
  }  
}
