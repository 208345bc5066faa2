/*
 * Converts between a CallSignature and the legacy string aspects that describe a call. These are a
 * method signature text of the form name(types), plus tuple and info strings for the input and
 * output parameters. Parsing and rendering of the tuple and info strings are delegated to
 * TupleVariablesConverter. This class only splits off and rebuilds the signature name and type
 * list.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.ivy.process.acl.element.event.start.value.TupleVariablesConverter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.objects.type.TypeConverter;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CallSignatureConverter
{
  /**
   * Short form for callers that only have a signature and an input tuple. It passes an empty input
   * info, a null output tuple and an empty output info.
   */
  public static CallSignature createFromLegacyAspects(String methodSignatureAspect, String inputAspect)
  {
    return createFromLegacyAspects(methodSignatureAspect, inputAspect, "", null, "");
  }

  public static CallSignature createFromLegacyAspects(String methodSignatureAspect, String inputTupleAspect,
          String inputInfoAspect, String outputTupleAspect, String outputInfoAspect)
  {
    // The name is the text before the last "(": for example, "start(String,Integer)" gives
    // "start". If there is no "(", substringBeforeLast returns the whole string, so "start" stays
    // "start".
    return new CallSignature(StringUtils.substringBeforeLast(methodSignatureAspect, "("),
            TupleVariablesConverter.parseTupleParameters(inputTupleAspect, inputInfoAspect),
            TupleVariablesConverter.parseTupleParameters(outputTupleAspect, outputInfoAspect));
  }

  public static String toLegacySignatureAspectStrict(CallSignature signature)
  {
    // Only input parameter types go into the text, each simplified by TypeConverter and joined
    // inside parentheses. No inputs yields "()", so the result is, for example, "start()". Output
    // parameters never appear here.
    var params = signature.getInputParameters().stream()
            .map(p -> TypeConverter.simplify(p.getType()))
            .collect(Collectors.joining(",", "(", ")"));
    return signature.getName() + params;
  }

  public static String toInputTupleAspect(CallSignature signature, String tupleName)
  {
    return TupleVariablesConverter.createTuple(signature.getInputParameters(), tupleName);
  }

  public static String toOutputTupleAspect(CallSignature signature, String tupleName)
  {
    return TupleVariablesConverter.createTuple(signature.getOutputParameters(), tupleName);
  }

  public static String toInputInfoAspect(CallSignature signature)
  {
    return toInfoAspect(signature.getInputParameters());
  }

  public static String toOutputInfoAspect(CallSignature signature)
  {
    return toInfoAspect(signature.getOutputParameters());
  }

  private static String toInfoAspect(List<VariableDesc> parameters)
  {
    return TupleVariablesConverter.createInfo(parameters);
  }
}
