package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.pi.PiCommon;

/**
 * A program interface
 */
public interface ProgramInterface extends Activity,
  JavaBeanBased, PiCommon, ExceptionCaller, Tagable {
}
