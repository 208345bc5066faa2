/*
 * Provides an RDM-backed environment for a process model object, or returns null when no process
 * RDM can be found for it.
 */
package ch.veltavan.ivy.process.rdm.env;

import ch.veltavan.ivy.process.model.env.ProcessEnvironmentProvider;

public class RdmEnvProvider implements ProcessEnvironmentProvider
{

  @Override
  public ProcessEnv of(ch.veltavan.ivy.process.model.Process process)
  {
    var rdmEnv = new RdmProcessEnvironment(process);
    if (rdmEnv.getRdm().isEmpty())
    {
      return null;
    }
    return rdmEnv;
  }

}
