package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.pi.PiCommon;

/**
 * A third party program interface
 */
public interface ThirdPartyProgramInterface extends Activity,
  ThirdPartyElement, PiCommon, ExceptionCaller, Tagable {
}
