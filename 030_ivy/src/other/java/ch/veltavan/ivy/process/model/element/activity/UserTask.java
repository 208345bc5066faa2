package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

/**
 * A user task
 */
public interface UserTask extends Activity, SingleTaskCreator, ExceptionCaller, DialogCaller, Tagable {
  /**
   * The call signature of this user task.<br>
   * The signature is defined by the target dialog.<br>
   * You can overwrite the generated signature. Then the signature is set to overwritten and
   * your changes are taken as artificial signature for the invocation.
   * @return call signature
   */
  CallSignature getSignature();
  
}
