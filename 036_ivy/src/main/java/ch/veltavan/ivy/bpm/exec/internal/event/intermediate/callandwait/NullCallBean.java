/*
 * Placeholder bean used when no call-and-wait bean is configured. Its performRequest always throws
 * a BPM system error saying so, so the element fails at its call step instead of returning a
 * result.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.exec.internal.bean.NullBean;
import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IUserAsynchronousProcessExtension;
import ch.veltavan.ivy.process.extension.UserAsynchronousProcessExtensionResult;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

public class NullCallBean extends NullBean implements IUserAsynchronousProcessExtension
{
  @Override
  public UserAsynchronousProcessExtensionResult performRequest(IRequestId requestId, CompositeObject in, IIvyScriptContext context) throws Exception
  {
    throw BpmSystemErrorBuilder
      .create()
      .withMessage("No CallAndWait Bean configured")
      .build();
  }
}
