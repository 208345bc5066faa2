/*
 * A process extension whose lifecycle, abort and configuration methods all do nothing and whose
 * getAdditionalLogInfo returns null, so it can be driven like any extension without behaviour.
 */
package ch.veltavan.ivy.bpm.exec.internal.bean;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.ivy.process.extension.ProgramConfig;

public class NullBean implements IProcessExtension
{

  @Override
  public void abort(IRequestId requestId)
  {
  }

  @Override
  public void start() throws Exception
  {
  }

  @Override
  public void stop() throws Exception
  {
  }

  @Override
  public void release() throws Exception
  {
  }

  @Override
  public void setConfiguration(ProgramConfig config)
  {
  }

  @Override
  public String getAdditionalLogInfo(IRequestId requestId)
  {
    return null;
  }

}
