package ch.veltavan.ivy.process.extension;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.program.activity.ProgramActivityExtension;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

/**
 * SPI entry point for a program activity extension.
 * 
 * The {@link #perform(IRequestId, CompositeObject, IIvyScriptContext)} code can access all Ivy Variables and Elements via the
 * <code>ctxt</code> param.
 */
public interface IUserProcessExtension extends IProcessExtension, ProgramActivityExtension
{
  /**
   * @param reqId the case {@link IRequestId} in which this extension is called
   * @param in the input process data
   * @param ctxt provides all Ivy Variables (ivy.var, in, ...) and java elements (static wrappers | Abbreviations: wf, request)
   * @return the output process data
   * @throws Exception when there are problems processing the program
   */
  public CompositeObject perform(IRequestId reqId, CompositeObject in, IIvyScriptContext ctxt) throws Exception;
}
