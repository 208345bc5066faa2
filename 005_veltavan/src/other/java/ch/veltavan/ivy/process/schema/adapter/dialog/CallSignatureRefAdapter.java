/*
 * Converts a call signature reference to a string of the form name(Type1,Type2) and parses that
 * form back. toSchema writes each input type in simplified form, and toValue qualifies each parsed
 * type again through the same TypeConverter.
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

public class CallSignatureRefAdapter implements SchemaValueAdapter<CallSignatureRef, String>
{

  @Override
  public String toSchema(CallSignatureRef signature)
  {
    var params = signature.getInputTypes().stream()
            .map(TypeConverter::simplify)
            .collect(Collectors.joining(Param.SEPARATOR, Param.START, Param.END));
    return signature.getName() + params;
  }

  @Override
  public CallSignatureRef toValue(String schema)
  {
    // The name is everything before the last opening parenthesis; a string without one is taken
    // whole as the name.
    var name = StringUtils.substringBeforeLast(schema, Param.START);
    // Null when either parenthesis is missing, which parseTypes turns into an empty type list.
    var rawParams = StringUtils.substringBetween(schema, Param.START, Param.END);
    return new CallSignatureRef(name, parseTypes(rawParams));
  }

  /**
   * For "A, B" the split gives A and " B", and each is trimmed and then qualified. For "()" the
   * raw text is empty, and its single blank piece is skipped, giving no types.
   */
  private static List<QualifiedType> parseTypes(String rawParams)
  {
    if (rawParams == null)
    {
      return List.of();
    }
    var types = new ArrayList<QualifiedType>();
    for (var type : rawParams.split(","))
    {
      if (!type.isBlank())
      {
        var qualified = new QualifiedType(TypeConverter.qualify(type.trim()));
        types.add(qualified);
      }
    }
    return types;
  }

  interface Param
  {
    String START = "(";
    String END = ")";
    String SEPARATOR = ",";
  }

}
