/*
 * Converts call signature references to and from their string form. Both directions create a new
 * CallSignatureRefAdapter on each call.
 */
package ch.veltavan.ivy.process.acl.element.event.start.value;

import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.schema.adapter.dialog.CallSignatureRefAdapter;

public class CallSignatureRefConverter
{
  public static CallSignatureRef fromString(String rawRef)
  {
    return new CallSignatureRefAdapter().toValue(rawRef);
  }

  public static String toString(CallSignatureRef signature)
  {
    return new CallSignatureRefAdapter().toSchema(signature);
  }
}
