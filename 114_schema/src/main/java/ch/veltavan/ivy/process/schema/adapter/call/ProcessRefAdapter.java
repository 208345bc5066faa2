/*
 * Encodes a process call as one string: the process name, a colon, and the signature text produced
 * by CallSignatureRefAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.call;

import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.dialog.CallSignatureRefAdapter;

import java.util.Objects;

public class ProcessRefAdapter implements SchemaValueAdapter<ProcessCallSignature, String> {

  public static final String SEPARATOR = ":";

  @Override
  public String toSchema(ProcessCallSignature value) {
    // EMPTY becomes "", and toValue turns any string without a colon, "" included, back into
    // EMPTY, so the empty case round-trips.
    if (Objects.equals(ProcessCallSignature.EMPTY, value)) {
      return "";
    }
    // For example, a name N with signature text S gives "N:S".
    return new StringBuilder(value.getProcessName().getName())
            .append(SEPARATOR)
            .append(new CallSignatureRefAdapter().toSchema(value.getSignature()))
            .toString();
  }

  @Override
  public ProcessCallSignature toValue(String ref) {
    if (!ref.contains(SEPARATOR)) {
      return ProcessCallSignature.EMPTY;
    }
    // parts[0] is read as a qualified process name, and parts[1] goes back through
    // CallSignatureRefAdapter.
    var parts = ref.split(SEPARATOR);
    return new ProcessCallSignature(
            ProcessName.fromQualifiedName(parts[0]),
            new CallSignatureRefAdapter().toValue(parts[1]));
  }
  
}
