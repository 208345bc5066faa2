/*
 * Collects the method signature of every CallSubStart found by a deep search of a process's model,
 * producing one signature per start in search order.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.stream.Collectors;

public final class SubProcessStartMethodSignatureFinder {

  private static final String DEFAULT_SIGNATURE_NAME = "_";
  /**
   * Passed to the parser as its third argument when each start's signature string is parsed.
   */
  private static final MethodSignature DEFAULT_SIGNATURE = MethodSignature.parseMethodSignature(
          DEFAULT_SIGNATURE_NAME + "()");

  private SubProcessStartMethodSignatureFinder() {}

  public static List<MethodSignature> search(IProcess process) {
    var starts = process.getModel().search().type(CallSubStart.class).findDeep();
    return starts.stream()
        .map(SubProcessStartMethodSignatureFinder::getLegacySignature)
        .collect(Collectors.toList());
  }
  
  private static MethodSignature getLegacySignature(CallSubStart start) {
    // The start's signature is rendered to a string through its reference and then parsed back
    // into a MethodSignature, with DEFAULT_SIGNATURE handed to the parser.
    var signature = start.getSignature().toReference().toSignatureString();
    return MethodSignature.parseMethodSignature(signature, false, DEFAULT_SIGNATURE);
  }

}
