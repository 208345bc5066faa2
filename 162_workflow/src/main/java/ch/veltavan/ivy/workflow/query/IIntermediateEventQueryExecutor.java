package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.workflow.IIntermediateEvent;

/**
 * This interface defines the methods for IIntermediateEvent query execution. A
 * new IIntermediateEvent query can be created with {@link #createIntermediateEventQuery()}.
 */
@PublicAPI
public interface IIntermediateEventQueryExecutor extends IQueryExecutor<IIntermediateEvent>
{
    /**
     * Creates a new IntermediateEventQuery for IIntermediateEvent, the entity type this executor
     * handles.
     */
    @SuppressWarnings("javadoc")
    @PublicAPI
    IntermediateEventQuery createIntermediateEventQuery();
}
