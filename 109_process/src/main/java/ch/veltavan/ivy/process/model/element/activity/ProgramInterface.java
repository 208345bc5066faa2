package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.pi.PiCommon;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A Program Interface element allows you to use your own Java classes inside a
 * business process flow.
 */
public interface ProgramInterface extends Activity, JavaBeanBased,
        PiCommon,
        ExceptionCaller,
        Tagable
{

  @Override
  default List<ExceptionConfig> getExceptionConfigs()
  {
    // Order is program exception first, then timeout; ArrayList accepts null entries, but
    // getTimeout must not return null.
    var exceptions = new ArrayList<ExceptionConfig>();
    exceptions.add(getProgramException());
    exceptions.add(getTimeout().getException());
    return exceptions;
  }
}
