/*
 * Runs IvyScript instructions through an engine that can suspend on a method call, and later
 * resumes that suspended run from resume data stored on the process request. Normal execution goes
 * through executeInstruction. resumeExecution takes the resume data for the injected process
 * element off the request and continues the run on the same engine. The injected engine must also
 * implement ISuspensionAwareIvyScriptEngine for either path to work.
 */
package ch.veltavan.ivy.bpm.exec.restricted.suspension;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.restricted.execution.IvyScriptResult;
import ch.veltavan.ivy.scripting.restricted.resume.ISuspensionAwareIvyScriptEngine;
import ch.veltavan.ivy.scripting.restricted.resume.IvyScriptResumeData;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;

import jakarta.inject.Provider;

import javax.inject.Inject;

public class IvyScriptWithMethodSuspensionExecutor extends BpmIvyScriptExecutor {

  private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptWithMethodSuspensionExecutor.class);

  private IProcessRequest processRequest;
  private IProcessElement processElement;

  @Inject
  public IvyScriptWithMethodSuspensionExecutor(IIvyScriptEngine ivyScriptEngine, IIvyScriptContext context,
          IProcessRequest processRequest, IProcessElement processElement,
          Provider<ISession> sessionProvider) {

    super(ivyScriptEngine, context, sessionProvider);
    this.processRequest = processRequest;
    this.processElement = processElement;
  }

  @Override
  protected Object executeInstruction(IIvyScriptInstruction instruction, IIvyScriptContext execContext) throws IvyScriptRuntimeException {
    // Every instruction goes through the suspension-aware engine, and the inherited aborter is
    // passed along with it.
    return getSuspensionAwareIvyScriptEngine().executeWithSuspensionAwareness(instruction, execContext, this.ivyScriptAborter);
  }

  public IvyScriptResult resumeExecution() {
    try {
      // If no usable resume data is found, an IllegalStateException is thrown here, and it is not
      // wrapped by the catch below.
      IvyScriptResumeData resumeData = getResumeData();
      Object result = resumeData.resume(getSuspensionAwareIvyScriptEngine());
      // The result is paired with the interpreter context stored in the resume data, not with this
      // executor's own context.
      return new IvyScriptResult(result, resumeData.getInterpreterContext());
    }
    catch (IvyScriptRuntimeException ex) {
      // Runtime script errors during resumption are rethrown as BPM system errors, with the
      // original exception as the cause.
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }

  private IvyScriptResumeData getResumeData() {
    IvyScriptResumeData resumeData = (IvyScriptResumeData) processRequest.getLocalParameter(IvyScriptResumeData.REQUEST_PARAMETER);
    // Resume data counts only if it holds a result for this executor's element. Data for another
    // element, or none at all, falls through to the exception below.
    if (resumeData != null && resumeData.hasResultFor(processElement)) {
      // Removing the parameter keeps a later resume on the same request from finding this data
      // again.
      processRequest.getParameters().remove(IvyScriptResumeData.REQUEST_PARAMETER);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Resuming process element {0} with [{1}]", new Object[] {processElement.getId(), resumeData});
      }
      return resumeData;
    }
    throw new IllegalStateException("No resume data available on request. Cannot resume execution after method suspension.");
  }

  private ISuspensionAwareIvyScriptEngine getSuspensionAwareIvyScriptEngine() {
    // If the injected engine does not implement the interface, this cast throws a
    // ClassCastException on first use.
    return ((ISuspensionAwareIvyScriptEngine) ivyScriptEngine);
  }

}
