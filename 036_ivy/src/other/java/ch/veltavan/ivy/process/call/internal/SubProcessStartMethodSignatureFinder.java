/*
 * Lists the method signatures of all CallSubStart elements in a process, found by a deep search.
 * Each start's signature is turned into a signature string and parsed again as a MethodSignature,
 * with a shared default "_()" signature passed to the parser.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.stream.Collectors;

public final class SubProcessStartMethodSignatureFinder
{
  private static final String DEFAULT_SIGNATURE_NAME = "_";
  private static final MethodSignature DEFAULT_SIGNATURE;

  static
  {
    // Parsed once at class load and passed to every parse call in getLegacySignature as the
    // default signature.
    DEFAULT_SIGNATURE = MethodSignature.parseMethodSignature(DEFAULT_SIGNATURE_NAME + "()");
  }

  private SubProcessStartMethodSignatureFinder()
  {
  }

  /**
   * Returns one signature per start in the order the deep search returns them; duplicates are
   * kept.
   */
  public static List<MethodSignature> search(IProcess process)
  {
    List<CallSubStart> starts = process.getModel().search()
            .type(CallSubStart.class).findDeep();
    return starts.stream()
            .map(SubProcessStartMethodSignatureFinder::getLegacySignature)
            .collect(Collectors.toList());
  }

  /**
   * The start's signature goes through its reference form into a string, which is parsed with the
   * flag false and the default signature.
   */
  private static MethodSignature getLegacySignature(CallSubStart start)
  {
    String signature = start.getSignature().toReference().toSignatureString();
    MethodSignature parsed = MethodSignature.parseMethodSignature(signature, false, DEFAULT_SIGNATURE);
    return parsed;
  }

}
