/*
 * Converts an ignorable-exception setting to a single JSON string and back. ">>" means ignored, an
 * element PID resolved relative to the owner by JPid names a target, and any other text is an
 * error code. config must be called before toValue reads non-blank text, because its factory
 * supplies the instance for the ">>" and PID cases.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Optional;
import java.util.function.Supplier;

public class JIgnoreableExceptionConfig implements JsonValueObjectAdapter<IgnoreableExceptionConfig> {

  private final JPid jPid;
  private Supplier<IgnoreableExceptionConfig> exFactory;

  public JIgnoreableExceptionConfig(NodeElement owner) {
    this.jPid = JPid.relative(owner);
  }

  public JIgnoreableExceptionConfig config(Supplier<IgnoreableExceptionConfig> factory) {
    this.exFactory = factory;
    return this;
  }

  @Override
  public Optional<IgnoreableExceptionConfig> toValue(JsonNode json) {
    if (json == null || !json.isTextual()) {
      return Optional.empty();
    }
    var value = json.asText();
    if (value.isBlank()) {
      return Optional.empty();
    }
    var ex = exFactory.get();
    if (value.startsWith(">>")) {
      return Optional.of(ex.setIgnored(true));
    }
    // Matches an optional run of upper-case letters, digits and dashes followed by 'f' and digits,
    // such as "1A2B-f7" or "f12".
    if (value.matches("[A-Z0-9\\-]*f[0-9]+")) { // link to an element pid
      Optional<PID> errorPid = jPid.toValue(json);
      if (errorPid.isPresent()) {
        return Optional.of(ex.setIgnored(false).setPID(errorPid.get()));
      }
      // do not return - try for an error code as well :-o
    }
    // The error-code case builds its own default config and does not use the instance from
    // exFactory.
    var customEx = IgnoreableExceptionConfig.createDefault(new ErrorCode(value));
    return Optional.ofNullable(customEx);
  }

  @Override
  public Optional<JsonNode> toJson(IgnoreableExceptionConfig ex) {
    // Order matters here: a target element wins over the ignored flag, which wins over the error
    // code, and empty or qualified codes write nothing.
    if (ex.hasExceptionStart()) {
      return jPid.toJson(ex.getTarget());
    }
    if (ex.isIgnored()) { // >>
      return Optional.of(JsonNodeFactory.instance.textNode(">>"));
    }
    var code = ex.getErrorCode();
    if (code.isEmpty() || ErrorCode.QUALIFIED_ERROR_CODES.contains(code)) {
      return Optional.empty();
    }
    return new JSingleLineText().toJson(code.getRawCode());
  }

}
