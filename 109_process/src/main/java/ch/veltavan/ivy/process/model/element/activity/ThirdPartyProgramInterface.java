package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.pi.PiCommon;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

import java.util.List;

/**
 * <p>A Program Interface element allows you to use your own Java classes inside a
 * business process flow. Its Java class is provided by a third party element.
 */
public interface ThirdPartyProgramInterface extends Activity, ThirdPartyElement,
        PiCommon,
        ExceptionCaller,
        Tagable
{
  @Override
  default JavaClass getJavaClass()
  {
    // Passes this interface type so the lookup reads the info registered under this element's id.
    return getJavaClass(ThirdPartyProgramInterface.class);
  }
  
  @Override
  default List<ExceptionConfig> getExceptionConfigs()
  {
    // Program exception first, then timeout; List.of gives an immutable list and throws on null
    // entries.
    return List.of(getProgramException(), getTimeout().getException());
  }
}
