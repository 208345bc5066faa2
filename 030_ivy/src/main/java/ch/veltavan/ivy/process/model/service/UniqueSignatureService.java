/*
 * Gives a callable start event a signature name that its sibling callable starts in the root
 * process do not use. It also checks whether the start's signature clashes with another start's
 * signature, ignoring the return part.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.List;

public class UniqueSignatureService
{
  private final CallableStartEvent start;

  public UniqueSignatureService(CallableStartEvent callable) {
    this.start = callable;
  }

  public CallSignature generateFor(String defaultSignatureName) {
    List<? extends CallableStartEvent> starts = UniqueNameService.getSiblings(start);
    String postfix = UniqueNameService.calcNextIndex(e -> e.getSignature().getName(), starts, defaultSignatureName);
    String signatureName = new StringBuilder(String.valueOf(defaultSignatureName))
            .append(postfix)
            .toString();
    // The start receives the result of setName, while this method returns the signature object it
    // read before the rename.
    CallSignature signature = start.getSignature();
    start.setSignature(signature.setName(signatureName));
    return signature;
  }

  public boolean isDuplicated() {
    CallSignature signature = start.getSignature();
    List<CallableStartEvent> conflicts = getDuplicates(signature);
    // The search does not exclude this start, so a count above one is needed to report a clash.
    if (conflicts.size() > 1) {
      return true;
    }
    return false;
  }

  public List<CallableStartEvent> getDuplicates(CallSignature signature) {
    return start.getRootProcess().search()
            .type(CallableStartEvent.class)
            .and(cse -> cse.getSignature().equalsIgnoreReturn(signature))
            .findDeep();
  }

}
