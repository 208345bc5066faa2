/*
 * Wraps a raw BPMN id and parses it as a PID only when it matches PID.PID_PATTERN. The helpers
 * then test for a PID without field ids, or hand a non-blank field id to a consumer.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

public record BpmId(String id) {

  public boolean isPidCompliant() {
    if (getPidOrNull() != null) {
      return true;
    }
    return false;
  }

  private PID getPidOrNull() {
    // A non-matching id yields null instead of reaching PID.of.
    if (PID.PID_PATTERN.matcher(id).matches()) {
      return PID.of(id);
    }
    return null;
  }

  public boolean isRootProcessPid() {
    PID pid = getPidOrNull();
    if (pid != null && pid.getFieldIds().isEmpty()) {
      return true;
    }
    return false;
  }

  public String getRawId() {
    return id;
  }

  public void applyIfPid(Consumer<String> fieldIdConsumer) {
    PID pid = getPidOrNull();
    // Blank field ids are skipped, so the consumer never receives one.
    if (pid != null && StringUtils.isNotBlank(pid.getFieldId())) {
      fieldIdConsumer.accept(pid.getFieldId());
    }
  }

}
