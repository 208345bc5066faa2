/*
 * Renames a callable start's signature so its name does not clash with the signature names of the
 * dialog starts found anywhere under the same root process. It does this by appending an index
 * suffix computed from those existing names.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog.html;

import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.service.UniqueNameService;

import java.util.List;

public class UniqueHdSignatureService
{
  private final CallableStartEvent start;

  public UniqueHdSignatureService(CallableStartEvent callable)
  {
    start = callable;
  }

  public CallSignature generateFor(String defaultSignatureName)
  {
    List<? extends CallableStartEvent> starts = start.getRootProcess().search().type(DialogStart.class).findDeep();
    // The suffix is computed from each found start's signature name, compared against the default
    // name, and appended to the default name as is.
    String postfix = UniqueNameService.calcNextIndex(e -> e.getSignature().getName(), starts, defaultSignatureName);
    String signatureName = defaultSignatureName + postfix;

    CallSignature signature = start.getSignature();
    // The renamed signature is stored back on the start, so the new name takes effect on the
    // element itself.
    start.setSignature(signature.setName(signatureName));

    return signature;
  }
}
