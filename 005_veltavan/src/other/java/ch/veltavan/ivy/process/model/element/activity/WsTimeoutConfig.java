/*
 * Reads the "timeout.errorHandler" entry from a web service element's properties and turns it into
 * an exception config for the web service timeout error. The quoted value is unwrapped, then one
 * of three outcomes is chosen: default, ignored, or handled by a referenced element.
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

class WsTimeoutConfig {

  static IgnoreableExceptionConfig create(Mappings properties) {
    // If several entries share the key, findAny may return any of them. At most one trailing and
    // one leading double quote are removed.
    Optional<String> errorHandler = properties.stream()
            .filter(m -> Objects.equals("timeout.errorHandler", m.getLeftSide()))
            .findAny()
            .map(Mapping::getRightSide)
            .map(quoted -> Strings.CS.removeStart(Strings.CS.removeEnd(quoted, "\""), "\""));
    if (errorHandler.isEmpty()) {
      return IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_WEB_SERVICE_TIMEOUT);
    }
    // An absent key gives the default outcome above. A value starting with ">>" marks the timeout
    // as ignored.
    if (errorHandler.get().startsWith(">>")) {
      return IgnoreableExceptionConfig.createIgnored(ErrorCode.IVY_ERROR_WEB_SERVICE_TIMEOUT);
    }
    // Example: "\"a-b-buffer\"" loses its quotes, then its suffix, giving a-b. That contains a
    // dash, so it becomes a handled config with PID a-b. A value without a dash, such as "\"X\"",
    // becomes a default config using error code X.
    String ref = Strings.CS.removeEnd(errorHandler.get(), "-buffer");
    if (!ref.contains("-")) {
      // Only error code entered
      return IgnoreableExceptionConfig.createDefault(ErrorCode.of(ref));
    }
    return IgnoreableExceptionConfig.createHandled(PID.of(ref), ErrorCode.IVY_ERROR_WEB_SERVICE_TIMEOUT);
  }

}
