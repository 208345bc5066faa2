/*
 * Creates process requests for a sub-process call with parameters, and root requests for a task in
 * a workflow session; the implementation comes from the global injector.
 */
package ch.veltavan.ivy.bpm.engine.client.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SubProcessRequestFactory {

  IProcessRequest createSubRequest(IProcessElement call, Map<String, Object> param);

  IProcessRequest createRootRequest(IWorkflowSession session, IProcessElement task,
          HttpServletRequest request);

  /**
   * Looks the binding up on every call; nothing is cached here.
   */
  static SubProcessRequestFactory instance() {
    return DiCore.getGlobalInjector().getInstance(SubProcessRequestFactory.class);
  }

}
