package ch.veltavan.ivy.process.rdm;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.process.rdm.impl.ProcessRdmProvider;

import jakarta.inject.Singleton;

/**
 * Make the current {@link IProjectProcessManager} available via the DI framework.
 */
@Singleton
public class ProcessRdmInstanceProvider extends AbstractDiBasedSingletonProvider<IProcessManager>
{

  /**
   * Tells the DI base class which class to instantiate when IProcessManager is requested.
   */
  @Override
  public Class<? extends IProcessManager> getImplementedBy()
  {
    return ProcessRdmProvider.class;
  }

}
