/*
 * Builds a new PersistenceContext for each process model version it is given, passing along the
 * one service manager injected at construction. Nothing is cached, so each create call returns a
 * distinct context.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.process.data.persistence.PersistenceContextFactory;

import javax.inject.Inject;

/**
 * Creates the persistence context of a process model version over the shared service manager.
 */
public class PersistenceContextFactoryImpl implements PersistenceContextFactory
{
  private final ProcessDataPersistenceServiceManager serviceManager;

  @Inject
  public PersistenceContextFactoryImpl(ProcessDataPersistenceServiceManager serviceManager)
  {
    this.serviceManager = serviceManager;
  }

  @Override
  public IPersistenceContext create(IProcessModelVersion pmv)
  {
    return new PersistenceContext(serviceManager, pmv);
  }
}
