package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.workflow.ITask;

/**
 * This interface defines the methods for ITask query execution. A
 * new ITask query can be created with {@link #createTaskQuery()}.
 */
@PublicAPI
public interface ITaskQueryExecutor extends IQueryExecutor<ITask>
{
    /**
     * Creates a new TaskQuery for ITask, the entity type this executor handles.
     */
    @SuppressWarnings("javadoc")
    @PublicAPI
    TaskQuery createTaskQuery();
}
