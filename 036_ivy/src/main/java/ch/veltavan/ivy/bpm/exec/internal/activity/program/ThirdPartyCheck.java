/*
 * Rejects a third-party element whose Java class name is blank by throwing IllegalStateException
 * with its third-party id.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.ivy.process.model.element.ThirdPartyElement;

public class ThirdPartyCheck {
 
  public static void isKnown(ThirdPartyElement element) {
    if (element.getJavaClass().getClassName().isBlank()) {
      throw new IllegalStateException("The third-party element is unknown: "+element.getThirdPartyId());
    }
  }

}
