package ch.veltavan.ivy.process.model.service.unique;

import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Generate a new unique signature name for an start element.
 * The current element is excluded
 */
public class UniqueSignatureService
{  
  private final CallableStartEvent start;

  public UniqueSignatureService(CallableStartEvent callable)
  {
    this.start = callable;
  }
  
  /**
   * finds new unique name within process of given defaultSignatureName
   * @param defaultSignatureName "Request" with will generate "Request2" if "Request" exists
   * @return the signature of the start
   */
  public CallSignature generateFor(String defaultSignatureName)
  {
    // A start without a signature reads as the default name. It then counts as an exact match and
    // pushes the index to at least 2.
    Function<CallableStartEvent, String> signatureFunction = element ->
            Optional.ofNullable(element.getSignature())
                    .map(CallSignature::getName)
                    .orElse(defaultSignatureName);
    // Uniqueness here is checked among starts of the parent process only, while isDuplicated
    // searches the whole root process.
    UniqueNameService<CallableStartEvent> service = new UniqueNameService<>(start, signatureFunction, CallableStartEvent.class);
    String signatureName = service.getNextName(defaultSignatureName);
    CallSignature signature = start.getSignature();
    start.setSignature(signature.setName(signatureName));
    return signature;
  }
  
  public boolean isDuplicated()
  {
    CallSignature signature = start.getSignature();
    // The start's own signature always matches itself, so a duplicate needs more than one hit.
    List<CallableStartEvent> duplicates = getDuplicates(signature);
    if (duplicates.size() > 1)
    {
      return true;
    }
    return false;
  }

  public List<CallableStartEvent> getDuplicates(CallSignature signature)
  {
    // findDeep also covers nested processes below the root. Signatures are compared ignoring the
    // return type.
    return start.getRootProcess().search()
            .type(CallableStartEvent.class)
            .and(other -> other.getSignature().equalsIgnoreReturn(signature))
            .findDeep();
  }
  
}
