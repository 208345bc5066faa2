/*
 * Builds query executors for start signal event elements, either global or scoped to one
 * application. The application field picks the secure filter each time getSecureFilter is called.
 * When the field is set, queries are limited to that application's id and to released process
 * model versions. When it is null, the filter inherited from QueryExecutor applies.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.StartSignalEventElementData;
import ch.veltavan.ivy.workflow.query.StartSignalEventElementQuery;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;
import ch.veltavan.ivy.workflow.signal.impl.StartSignalEventElement;

public class StartSignalEventElementExecutor
  extends
    QueryExecutor<StartSignalEventElementData, IStartSignalEventElement>
  implements IQueryExecutor<IStartSignalEventElement>
{
  /**
   * Null for global executors; only createApplicationExecutor sets it.
   */
  private IApplication application;
  
  
  public static StartSignalEventElementExecutor createApplicationExecutor(
          WorkflowManager wfManager, IApplication application)
  {
    StartSignalEventElementExecutor executor = 
            createGlobalExecutor(wfManager);
    
    // Set after construction, so until this line runs the executor behaves as a global one.
    executor.application = application;
    
    return executor;
  }
  
  public static StartSignalEventElementExecutor createGlobalExecutor(
          WorkflowManager wfManager)
  {
    return new StartSignalEventElementExecutor(wfManager);
  }
  
  private StartSignalEventElementExecutor(WorkflowManager wfManager)
  {
    // Rows come from the manager's persistency service and are turned into elements by a factory
    // bound to the same manager.
    super(wfManager.getStartSignalEventElementPersistencyService(), 
            StartSignalEventElement.factory(wfManager));
  }
  
  /**
   * Restricts to the application ID and a released process model version.
   * 
   * @return secure filter of this executor
   */
  @Override
  protected Query<IStartSignalEventElement> getSecureFilter()
  {
    // A null application passed to createApplicationExecutor also lands in the else branch.
    if (application != null) {
      return 
              StartSignalEventElementQuery.create()
              .where()
              .applicationId().isEqual(application.getId())
              .and()
              .processModelVersionReleaseState().isEqual(ReleaseState.RELEASED.intValue());
    }
    else {
      return super.getSecureFilter();
    }
  }  
  
}
