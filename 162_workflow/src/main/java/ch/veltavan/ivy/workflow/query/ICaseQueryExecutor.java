package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.workflow.ICase;

/**
 * This interface defines the methods for ICase query execution. A
 * new ICase query can be created with {@link #createCaseQuery()}.
 */
@PublicAPI
public interface ICaseQueryExecutor extends IQueryExecutor<ICase>
{
    /**
     * Creates a new CaseQuery for ICase, the entity type this executor handles.
     */
    @SuppressWarnings("javadoc")
    @PublicAPI
    CaseQuery createCaseQuery();
}
