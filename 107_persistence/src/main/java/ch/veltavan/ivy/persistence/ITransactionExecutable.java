package ch.veltavan.ivy.persistence;

import ch.veltavan.api.PublicAPI;

/**
 * Work done in a transaction that returns a result.
 * @param <E> type of the result
 */
@PublicAPI
@FunctionalInterface
public interface ITransactionExecutable<E>
{
  E execute(IPersistentTransaction transaction) throws Exception;
}
