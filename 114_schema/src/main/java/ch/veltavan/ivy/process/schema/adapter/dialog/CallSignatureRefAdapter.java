/*
 * Converts a call signature between its model object and a text form such as start(A,B). The
 * method name is kept as is. On the way out each input type passes through TypeConverter.simplify,
 * and on the way back each one passes through TypeConverter.qualify.
 */
package ch.veltavan.ivy.process.schema.adapter.dialog;

import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CallSignatureRefAdapter implements SchemaValueAdapter<CallSignatureRef, String> {

  @Override
  public String toSchema(CallSignatureRef signature) {
    // Joining with a prefix and suffix always adds the parentheses, so a signature with no input
    // types still gives name().
    String params = signature.getInputTypes().stream()
            .map(TypeConverter::simplify)
            .collect(Collectors.joining(Param.SEPARATOR, Param.START, Param.END));
    return signature.getName() + params;
  }

  @Override
  public CallSignatureRef toValue(String schema) {
    // If the text has no "(", the whole text becomes the name.
    String name = StringUtils.substringBeforeLast(schema, Param.START);
    // This is null when either parenthesis is missing.
    var rawParams = StringUtils.substringBetween(schema, Param.START, Param.END);
    return new CallSignatureRef(name, parseTypes(rawParams));
  }

  private static List<QualifiedType> parseTypes(String rawParams) {
    // A missing parameter list, as in plain "start", gives no types.
    if (rawParams == null) {
      return List.of();
    }

    var types = new ArrayList<QualifiedType>();
    for (var type : rawParams.split(Param.SEPARATOR)) {
      // Splitting "()" content "" yields one empty piece, so this skip turns start() into an empty
      // list too.
      if (type.isBlank()) {
        continue;
      }

      var qualified = new QualifiedType(TypeConverter.qualify(type.trim()));
      types.add(qualified);
    }

    return types;
  }

  interface  Param {
    String START = "(";
    String END = ")";
    String SEPARATOR = ",";
  }
}
