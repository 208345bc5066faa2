package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Reference to a call signature by method name and fully qualified input types; it is empty when
 * the name is empty.
 */
public final class CallSignatureRef {
  /**
   * Empty name and no parameters, so isEmpty() is true.
   */
  public static final CallSignatureRef EMPTY = new CallSignatureRef("");
  private final String name;
  private final List<QualifiedType> input;

  public CallSignatureRef(String methodName, List<QualifiedType> inputParameters) {
    // Null becomes "" and surrounding whitespace is dropped, e.g. "  call " becomes "call".
    this.name = StringUtils.trimToEmpty(methodName);
    // Types are qualified here so that equals compares qualified names. A null list throws. The
    // stored list is this object's own copy.
    this.input = new ArrayList<>(qualifyParameters(inputParameters));
  }

  public CallSignatureRef(String methodName) {
    this(methodName, Collections.emptyList());
  }

  public boolean isEmpty() {
    return name.isEmpty();
  }

  /**
   * Set the name of the call signature.
   * <p>
   * <b>Note: </b> You are responsible that the name does not contain a signature of the form "name(...)" or
   * "name(...):.*" and that the name is not empty
   *
   * @param methodName the name of the call signature
   * @return a new call signature with the new name set
   */
  public CallSignatureRef setName(String methodName) {
    return new CallSignatureRef(methodName, this.input);
  }

  public String getName() {
    return this.name;
  }

  public List<QualifiedType> getInputTypes() {
    // Read-only view, so callers cannot change the stored types.
    return Collections.unmodifiableList(this.input);
  }

  public CallSignatureRef setInputVars(List<VariableDesc> vars) {
    API.checkParameterNotNull(vars, "vars");
    // Only the variable types are kept; variable names are dropped.
    return new CallSignatureRef(this.name, vars.stream().map(VariableDesc::getType).toList());
  }

  /**
   * Set the input parameters of a call signature. <br>
   * <b>Note:</b> The input variable types are resolved to their fully qualified name (eg. List -> java.util.List)! A
   * qualified variable name is needed for the call signature comparison to work.
   *
   * @param inputParams the input parameters
   * @return a new call signature with the new input parameters
   */
  public CallSignatureRef setInputTypes(List<QualifiedType> inputParams) {
    API.checkParameterNotNull(inputParams, "inputParams");
    return new CallSignatureRef(this.name, inputParams);
  }

  private static List<QualifiedType> qualifyParameters(List<QualifiedType> params) {
    return params.stream().map(CallSignatureRef::qualifyParam).toList();
  }

  private static QualifiedType qualifyParam(QualifiedType type) {
    return new QualifiedType(TypeConverter.qualify(type.getName()));
  }

  /**
   * Compares the name and the input types by position and ignores the return type. The other
   * signature's types are compared as given, without qualifying them. A size mismatch returns
   * before any element is read.
   */
  public boolean equalsIgnoreReturn(CallSignature signature) {
    if (signature == null) {
      return false;
    }
    List<VariableDesc> otherIn = signature.getInputParameters();
    if (input.size() != otherIn.size()) {
      return false;
    }
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(this.name, signature.getName());
    for (int i = 0; i < input.size(); i++) {
      builder.append(input.get(i), otherIn.get(i).getType());
    }
    return builder.isEquals();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final CallSignatureRef other = (CallSignatureRef) obj;
    return new EqualsBuilder()
        .append(this.name, other.name)
        .append(input, other.input)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // HashCodeBuilder requires both seeds to be odd; 15 and 7 are. Same fields as equals.
    return new HashCodeBuilder(15, 7)
        .append(name)
        .append(input)
        .toHashCode();
  }

  @Override
  public String toString() {
    // Only toString shows this marker; toSignatureString gives "()" for an empty reference.
    if (isEmpty()) {
      return "<Empty Call Signature Ref>";
    }
    StringBuilder builder = new StringBuilder(name);
    builder.append('(');
    builder.append(getToString(input).collect(Collectors.joining(", ")));
    builder.append(')');
    return builder.toString();
  }

  /**
   * Types go through TypeConverter.simplify and are joined by a comma without a space, unlike the
   * ", " in toString.
   */
  public String toSignatureString() {
    StringBuilder builder = new StringBuilder(name);
    builder.append('(');
    builder.append(input.stream().map(TypeConverter::simplify).collect(Collectors.joining(",")));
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

  private static Stream<String> getToString(List<QualifiedType> types) {
    return types.stream().map(QualifiedType::getName);
  }

  private static Stream<String> getSimpleTypeNames(List<QualifiedType> types) {
    return types.stream().map(CallSignatureRef::getSimpleVarName);
  }

  /**
   * Generic types use their generic simple name, others their plain simple name.
   */
  private static String getSimpleVarName(QualifiedType type) {
    if (type.isGeneric()) {
      return type.getGenericSimpleName();
    }
    return type.getSimpleName();
  }
}
