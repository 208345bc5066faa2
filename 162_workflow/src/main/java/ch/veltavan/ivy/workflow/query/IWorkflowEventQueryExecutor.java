package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.workflow.IWorkflowEvent;

/**
 * This interface defines the methods for IWorkflowEvent query execution. A
 * new IWorkflowEvent query can be created with {@link #createWorkflowEventQuery()}.
 */
@PublicAPI
public interface IWorkflowEventQueryExecutor extends IQueryExecutor<IWorkflowEvent>
{
    /**
     * Creates a new WorkflowEventQuery for IWorkflowEvent, the entity type this executor handles.
     */
    @SuppressWarnings("javadoc")
    @PublicAPI
    WorkflowEventQuery createWorkflowEventQuery();
}
