/*
 * Names ProcessManagerS as the implementation class that this DI-based singleton provider hands
 * out whenever IProcessManager is requested.
 */
package ch.veltavan.ivy.process.rdm;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.process.rdm.impl.s.ProcessManagerS;

import jakarta.inject.Singleton;

@Singleton
public class ProcessRdmInstanceProvider extends AbstractDiBasedSingletonProvider<IProcessManager>
{
  @Override
  public Class<? extends IProcessManager> getImplementedBy()
  {
    return ProcessManagerS.class;
  }
}
