/*
 * Turns the timeout.errorHandler property of a web service call into the timeout exception
 * configuration. A missing property gives default handling, a value starting with >> marks the
 * exception as ignored, a value without a dash is taken as an error code, and any other value
 * names a handler element by PID.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.Strings;

class WsTimeoutConfig
{
  static IgnoreableExceptionConfig create(Mappings properties)
  {
    // Looks for a mapping whose left side is timeout.errorHandler, picking any one if there are
    // several, and strips at most one quote from each end, so a right side of "abc-1" becomes
    // abc-1.
    Optional<String> errorHandler = properties.asList().stream()
            .filter(m -> Objects.equals("timeout.errorHandler", m.getLeftSide()))
            .findAny()
            .map(Mapping::getRightSide)
            .map(quoted -> Strings.CS.removeStart(Strings.CS.removeEnd(quoted, "\""), "\""));
    if (errorHandler.isEmpty())
    {
      return IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_WEB_SERVICE_TIMEOUT);
    }
    if (errorHandler.get().startsWith(">>"))
    {
      return IgnoreableExceptionConfig.createIgnored(ErrorCode.IVY_ERROR_WEB_SERVICE_TIMEOUT);
    }
    // A trailing -buffer is dropped before the dash test, so abc-buffer becomes abc, has no dash
    // and is used as an error code.
    var ref = Strings.CS.removeEnd(errorHandler.get(), "-buffer");
    if (!ref.contains("-"))
    {
      return IgnoreableExceptionConfig.createDefault(ErrorCode.of(ref));
    }
    else
    {
      // With a dash the value is parsed as a PID, and the web service timeout error code is kept
      // as the code.
      return IgnoreableExceptionConfig.createHandled(
              PID.of(ref),
              ErrorCode.IVY_ERROR_WEB_SERVICE_TIMEOUT);
    }
  }
}
