package ch.veltavan.ivy.persistence;

import ch.veltavan.api.PublicAPI;

/**
 * Work done in a transaction that returns no result.
 */
@PublicAPI
@FunctionalInterface
public interface ITransactionExecutableWithoutResult
{
  void execute(IPersistentTransaction transaction);
}
