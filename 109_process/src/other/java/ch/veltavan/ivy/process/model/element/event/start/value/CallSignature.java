/*
 * Immutable call signature: a trimmed method name plus input and output parameter lists whose
 * types are rewritten through TypeConverter.qualify during construction. Every setter goes through
 * the main constructor, so each new instance is trimmed and qualified again. Equality comes in two
 * strengths: equals compares the name and both full parameter lists, while equalsIgnoreReturn
 * looks only at the name and the input type names. The remaining methods render the signature as
 * text in several styles or turn it into a CallSignatureRef.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class CallSignature {

  /**
   * Its blank name makes isEmpty true, so toString prints the empty marker.
   */
  public static final CallSignature EMPTY = new CallSignature("");

  private final String name;
  private final List<VariableDesc> input;
  private final List<VariableDesc> output;

  public CallSignature(String methodName) {
    this(methodName, Collections.emptyList(), Collections.emptyList());
  }

  /**
   * trimToEmpty turns a null or blank method name into an empty string; a null parameter list
   * fails with NullPointerException at the stream call in qualifyParameters.
   */
  public CallSignature(String methodName, List<VariableDesc> inputParameters, List<VariableDesc> outputParameters) {
    this.name = StringUtils.trimToEmpty(methodName);
    this.input = new ArrayList<>(qualifyParameters(inputParameters));
    this.output = new ArrayList<>(qualifyParameters(outputParameters));
  }

  /**
   * Only the name counts, so a signature that has parameters but a blank name still reports empty.
   */
  public boolean isEmpty() {
    return name.isEmpty();
  }

  public CallSignature setName(String methodName) {
    return new CallSignature(methodName, input, output);
  }

  public String getName() {
    return name;
  }

  /**
   * Read-only view of the internal list, which is never altered after construction.
   */
  public List<VariableDesc> getInputParameters() {
    return Collections.unmodifiableList(input);
  }

  public CallSignature setInputParameters(List<VariableDesc> inputParams) {
    API.checkParameterNotNull(inputParams, "inputParams");
    return new CallSignature(name, inputParams, output);
  }

  public List<VariableDesc> getOutputParameters() {
    return Collections.unmodifiableList(output);
  }

  public CallSignature setOutputParameters(VariableDesc... outputParams) {
    return setOutputParameters(Arrays.asList(outputParams));
  }

  public CallSignature setOutputParameters(List<VariableDesc> outputParams) {
    return new CallSignature(name, input, outputParams);
  }

  /**
   * Replaces each parameter with the result of setType, which carries the qualified form of its
   * type name.
   */
  private static List<VariableDesc> qualifyParameters(List<VariableDesc> params) {
    return params.stream()
            .map(CallSignature::qualifyParam)
            .collect(Collectors.toList());
  }

  private static VariableDesc qualifyParam(VariableDesc param) {
    return param.setType(new QualifiedType(TypeConverter.qualify(param.getType().getName())));
  }

  /**
   * Parameter names and outputs are ignored: foo with input type A named a matches foo with input
   * type A named b, whatever the outputs, but inputs A,B never match B,A. The size check runs
   * first, so the index loop cannot read past the shorter list.
   */
  public boolean equalsIgnoreReturn(CallSignature other) {
    if (other == null) {
      return false;
    }
    if (this == other) {
      return true;
    }
    if (getClass() != other.getClass()) {
      return false;
    }
    if (input.size() != other.input.size()) {
      return false;
    }

    EqualsBuilder builder = new EqualsBuilder();
    builder.append(name, other.name);
    for (int i = 0; i < input.size(); i++) {
      VariableDesc myParam = input.get(i);
      VariableDesc otherParam = other.input.get(i);
      builder.append(myParam.getType().getName(), otherParam.getType().getName());
    }
    return builder.isEquals();
  }

  /**
   * There is no identity shortcut; EqualsBuilder compares the lists with List.equals, so parameter
   * order matters.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (getClass() != other.getClass()) {
      return false;
    }
    var otherSignature = (CallSignature)other;
    return new EqualsBuilder()
      .append(name, otherSignature.name)
      .append(input, otherSignature.input)
      .append(output, otherSignature.output).isEquals();
  }

  /**
   * Hashes the same three fields that equals compares; 15 and 7 are both odd, as HashCodeBuilder
   * requires.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(15, 7).append(name).append(input).append(output).toHashCode();
  }

  /**
   * Format is name(type name, type name) : <type name>, and the output part is left out when there
   * are no outputs.
   */
  @Override
  public String toString() {
    if (isEmpty()) {
      return "<Empty Call Signature>";
    }

    StringBuilder builder = new StringBuilder(name);
    builder.append('(');
    builder.append(StringUtils.join(getToString(input), ", "));
    builder.append(')');
    List<String> outputStrings = getToString(output);
    if (!outputStrings.isEmpty()) {
      builder.append(" : <");
      builder.append(StringUtils.join(outputStrings, ", "));
      builder.append('>');
    }
    return builder.toString();
  }

  /**
   * Keeps only the name and input types, dropping parameter names and outputs.
   */
  public CallSignatureRef toReference() {
    var types = input.stream().map(VariableDesc::getType).toList();
    return new CallSignatureRef(name).setInputTypes(types);
  }

  /**
   * Full type names are joined by commas without spaces, so inputs of types A and B give
   * call(A,B); outputs are never included.
   */
  public String toSignatureString() {
    StringBuilder builder = new StringBuilder(name);
    builder.append('(');
    builder.append(getTypeNames(input).collect(Collectors.joining(",")));
    builder.append(')');
    return builder.toString();
  }

  public String toSimpleNameSignature() {
    StringBuilder builder = new StringBuilder(name);
    builder.append('(');
    builder.append(getSimpleTypeNames(input).collect(Collectors.joining(",")));
    builder.append(')');
    return builder.toString();
  }

  /**
   * Unlike toSimpleNameSignature, an empty name yields an empty string rather than a bare
   * parenthesised list; outputs follow a colon, as in call(A):B.
   */
  public String toSimpleNameSignatureWithReturn() {
    if (name.isEmpty()) {
      return name;
    }
    StringBuilder builder = new StringBuilder(name);
    builder.append('(');
    builder.append(getSimpleTypeNames(input).collect(Collectors.joining(",")));
    builder.append(')');
    if (!output.isEmpty()) {
      builder.append(':');
      builder.append(getSimpleTypeNames(output).collect(Collectors.joining(",")));
    }
    return builder.toString();
  }

  private static List<String> getToString(List<VariableDesc> variables) {
    List<String> strings = new ArrayList<>();
    for (VariableDesc variable : variables) {
      strings.add(variable.getType() + " " + variable.getName());
    }
    return strings;
  }

  private static Stream<String> getSimpleTypeNames(List<VariableDesc> vars) {
    return vars.stream().map(CallSignature::getSimpleVarName);
  }

  private static String getSimpleVarName(VariableDesc var) {
    if (var.getType().isGeneric()) {
      return var.getType().getGenericSimpleName();
    }
    return var.getType().getSimpleName();
  }

  private static Stream<String> getTypeNames(List<VariableDesc> vars) {
    return vars.stream().map(var -> var.getType().getName());
  }
}
