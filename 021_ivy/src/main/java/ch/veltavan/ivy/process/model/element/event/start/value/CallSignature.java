/*
 * Immutable description of a callable start: a trimmed name plus ordered input and output
 * parameter lists whose types are qualified on construction. Each set method builds a new instance
 * through the three-argument constructor, so qualification and copying happen again every time.
 * Equality, hashing and the string forms read only these three fields. equalsIgnoreReturn and the
 * signature strings look only at the name and the parameter types.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.objects.type.TypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Value object to describe the call path.
 */
public final class CallSignature
{
  /**
   * Emptiness depends on the name alone, so a blank-named signature with parameters still reports
   * isEmpty() but does not equal this constant.
   */
  public static final CallSignature EMPTY = new CallSignature(StringUtils.EMPTY);

  private final String name;
  private final List<VariableDesc> input;
  private final List<VariableDesc> output;

  public CallSignature(String methodName)
  {
    this(methodName, Collections.emptyList(), Collections.emptyList());
  }

  public CallSignature(String methodName, List<VariableDesc> inputParameters, List<VariableDesc> outputParameters)
  {
    // trimToEmpty turns null or whitespace into "", so new CallSignature(null) or "  " is empty,
    // and "  foo " becomes "foo".
    this.name = StringUtils.trimToEmpty(methodName);
    // A null list fails with a NullPointerException in qualifyParameters; the copies stay private,
    // and the getters only hand out unmodifiable views of them.
    this.input = new ArrayList<>(qualifyParameters(inputParameters));
    this.output = new ArrayList<>(qualifyParameters(outputParameters));
  }
  
  /**
   * Is the CallSignature an {@link CallSignature#EMPTY} CallSignature.
   *
   * @return <code>true</code> if the name is empty string.
   */
  public boolean isEmpty()
  {
    return name.isEmpty();
  }

  public CallSignature setName(String methodName)
  {
    // The already qualified lists pass back through the constructor, so they are qualified and
    // copied again.
    return new CallSignature(methodName, this.input, this.output);
  }

  /**
   * The name of the method.
   *
   * @return the name of the method.
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * The parameters of the event.
   *
   * @return parameters of the event
   */
  public List<VariableDesc> getInputParameters()
  {
    return Collections.unmodifiableList(input);
  }
  
  public CallSignature setInputParameters(List<VariableDesc> inputParams)
  {
    // Unlike the output setters, a null input list is rejected here by the API check before
    // construction.
    API.checkParameterNotNull(inputParams, "inputParams");
    return new CallSignature(name, inputParams, this.output);
  }
  
  public List<VariableDesc> getOutputParameters()
  {
    return Collections.unmodifiableList(output);
  }

  public CallSignature setOutputParameters(VariableDesc... outputParams)
  {
    return setOutputParameters(Arrays.asList(outputParams));
  }

  public CallSignature setOutputParameters(List<VariableDesc> outputParams)
  {
    return new CallSignature(name, this.input, outputParams);
  }

  private static List<VariableDesc> qualifyParameters(List<VariableDesc> params)
  {
    return params.stream()
            .map(CallSignature::qualifyParam)
            .collect(Collectors.toList());
  }
  
  private static VariableDesc qualifyParam(VariableDesc param)
  {
    // Replaces the parameter's type with a QualifiedType built from the name that
    // TypeConverter.qualify returns.
    return param.setType(new QualifiedType(TypeConverter.qualify(param.getType().getName())));
  }
  
  /**
   * Check equality <b>without</b> checking the return parameter.
   * 
   * @param other - object to compare equality to
   * @return true if both are equal without the return parameter
   */
  public boolean equalsIgnoreReturn(CallSignature other)
  {
    if (other == null)
    {
      return false;
    }
    if (this == other)
    {
      return true;
    }
    if (this.getClass() != other.getClass())
    {
      return false;
    }
    // Lists of different length can never match, and checking this first keeps the index loop
    // below within both lists.
    if (input.size() != other.input.size())
    {
      return false;
    }
    EqualsBuilder builder = new EqualsBuilder();
    // Only the name and each position's type name count: foo(String a) equals foo(String b), but
    // foo(String a, Integer b) does not equal foo(Integer b, String a), and outputs are never
    // compared.
    builder.append(this.name, other.name);
    for (int i = 0; i < input.size(); i++)
    {
      VariableDesc myParam = input.get(i);
      VariableDesc otherParam = other.input.get(i);
      builder.append(myParam.getType().getName(), otherParam.getType().getName());
    }
    return builder.isEquals();
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == null)
    {
      return false;
    }
    if (this.getClass() != other.getClass())
    {
      return false;
    }
    final CallSignature otherSignature = (CallSignature)other;
    // The lists compare element by element, in order, with VariableDesc.equals, so parameter names
    // and outputs matter here, unlike in equalsIgnoreReturn.
    return new EqualsBuilder()
            .append(this.name, otherSignature.name)
            .append(this.input, otherSignature.input)
            .append(this.output, otherSignature.output)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Built from the same three fields as equals, so equal signatures give equal hash codes.
    return new HashCodeBuilder(15, 7).append(name).append(input).append(output).toHashCode();
  }

  @Override
  public String toString()
  {
    if (isEmpty())
    {
      return "<Empty Call Signature>";
    }
    final StringBuilder result = new StringBuilder(name);
    result.append('(');
    // Each input appears as its type's toString, a space and its name; for example, foo with input
    // a and output r gives "foo(T a) : <R r>", and with no outputs the " : <...>" part is left
    // out.
    result.append(StringUtils.join(getToString(input), ", "));
    result.append(')');
    List<String> outputStrings = getToString(output);
    if (!outputStrings.isEmpty())
    {
      result.append(" : <");
      result.append(StringUtils.join(outputStrings, ", "));
      result.append('>');
    }
    return result.toString();
  }

  /**
   * The reference that callers use to find this signature: its name and input types, without
   * parameter names and outputs.
   */
  public CallSignatureRef toReference()
  {
    return new CallSignatureRef(name).setInputVars(input);
  }

  public String toSignatureString()
  {
    final StringBuilder result = new StringBuilder(name);
    result.append('(');
    // Full type names are joined by "," with no spaces, so two inputs typed A and B give
    // "foo(A,B)"; an empty signature yields "()", not "".
    result.append(getTypeNames(input).collect(Collectors.joining(",")));
    result.append(')');
    return result.toString();
  }

  public String toSimpleNameSignature()
  {
    final StringBuilder result = new StringBuilder(name);
    result.append('(');
    // Same layout as toSignatureString, but with simple names; generic types use their generic
    // simple name.
    result.append(getSimpleTypeNames(input).collect(Collectors.joining(",")));
    result.append(')');
    return result.toString();
  }

  public String toSimpleNameSignatureWithReturn()
  {
    // An empty name returns "" rather than "()", unlike the other signature strings.
    if (name.isEmpty())
    {
      return name;
    }
    final StringBuilder result = new StringBuilder(name);
    result.append('(');
    result.append(getSimpleTypeNames(input).collect(Collectors.joining(",")));
    result.append(')');
    if (!output.isEmpty())
    {
      // Outputs follow a single ':' with no brackets, so simple input types A,B and output C give
      // "foo(A,B):C".
      result.append(':');
      result.append(getSimpleTypeNames(output).collect(Collectors.joining(",")));
    }
    return result.toString();
  }

  private static List<String> getToString(List<VariableDesc> variables)
  {
    List<String> strings = new ArrayList<>();
    for (VariableDesc variable : variables)
    {
      // Uses the type's toString rather than getName, joined to the parameter name by one space.
      strings.add(variable.getType() + " " + variable.getName());
    }
    return strings;
  }

  private static Stream<String> getSimpleTypeNames(List<VariableDesc> vars)
  {
    return vars.stream().map(CallSignature::getSimpleVarName);
  }

  private static String getSimpleVarName(VariableDesc var)
  {
    if (var.getType().isGeneric())
    {
      return var.getType().getGenericSimpleName();
    }
    else
    {
      return var.getType().getSimpleName();
    }
  }

  private static Stream<String> getTypeNames(List<VariableDesc> vars)
  {
    return vars.stream().map(var -> var.getType().getName());
  }
}
