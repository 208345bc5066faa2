/*
 * Parses and writes the legacy tuple notation for a signature's parameters. An example is "<String
 * name,Number age> in;", together with a property string that holds optional per-variable
 * descriptions. Parsing pairs each declared variable with its description looked up by name.
 * Writing builds the tuple text and the description properties separately.
 */
package ch.veltavan.ivy.process.acl.element.event.start.value;

import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.model.value.scripting.VariableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TupleVariablesConverter
{
  public static List<VariableDesc> parseTupleParameters(String tupleAspect, String tupleAspectInfo)
  {
    // For "<String name,Number age> in;" this yields "String name,Number age", taking everything
    // between the first "<" and the last ">".
    String outputParams = StringUtils.substringBeforeLast(StringUtils.substringAfter(tupleAspect, "<"), ">");
    // A tuple such as "<> in;", or one without brackets, gives no parameters.
    if (StringUtils.isBlank(outputParams))
    {
      return Collections.emptyList();
    }
    
    VariableInfos infos = new VariableInfos(tupleAspectInfo);
    // StringUtils.split drops empty tokens, so "a,,b" gives two declarations, not three.
    return Arrays.stream(StringUtils.split(outputParams, ','))
      .map(rawParam -> toVariable(rawParam, infos))
      .collect(Collectors.toList());
  }

  private static VariableDesc toVariable(String rawVar, VariableInfos infos)
  {
    // Trimming happens only when there is more than one space. " String name" has two spaces and
    // is trimmed to "String name", while "String name" is left as it is.
    if (StringUtils.countMatches(rawVar, ' ') > 1)
    {
      rawVar = rawVar.trim();
    }
    // The type is the text before the first space and the name is everything after it. A
    // declaration with no space gives an empty name.
    String type = StringUtils.substringBefore(rawVar, " ");
    String name = StringUtils.substringAfter(rawVar, " ");
    VariableInfo info = infos.getVariableInfo(name);
    return new VariableDesc(name, type, info);
  }

  /**
   * Variables are written in list order. An empty list gives "<> in;" for the tuple name "in".
   */
  public static String createTuple(List<VariableDesc> variables, String tupleName)
  {
    StringBuilder tuple = new StringBuilder();
    tuple.append('<');
    List<String> variableDeclarations = new ArrayList<>();
    for (VariableDesc variable : variables)
    {
      variableDeclarations.add(getTupleVariableDeclaration(variable));
    }
    tuple.append(StringUtils.join(variableDeclarations, ","));
    tuple.append('>');
    // For the variables String name and Number age with tuple name "in", the result is "<String
    // name,Number age> in;".
    tuple.append(' ').append(tupleName).append(';');
    return tuple.toString();
  }

  private static String getTupleVariableDeclaration(VariableDesc variable)
  {
    return TypeConverter.simplify(variable.getType().getName()) + " " + variable.getName();
  }

  /**
   * Each setVariableInfo call returns a new object holding the extended raw properties, so infos
   * must be reassigned on every step.
   */
  public static String createInfo(List<VariableDesc> variables)
  {
    VariableInfos infos = new VariableInfos("");
    for (VariableDesc variable : variables)
    {
      infos = infos.setVariableInfo(variable.getName(), variable.getInfo());
    }
    return infos.getRawValue();
  }

  private static final class VariableInfos extends PropertyBasedValueObject
  {
    /**
     * Descriptions are stored under the variable name plus this suffix, such as "age.description".
     */
    private static final String DESCRIPTION = ".description";
    
    public VariableInfos(String rawProperties)
    {
      super(rawProperties);
    }

    VariableInfo getVariableInfo(String name)
    {
      Map<String, String> props = getProperties();
      String description = props.get(name + DESCRIPTION);
      // A missing or blank description maps to VariableInfo.DEFAULT, which setVariableInfo skips.
      // Such variables write no property and read back as DEFAULT.
      if (StringUtils.isBlank(description))
      {
        return VariableInfo.DEFAULT;
      }
      return new VariableInfo(description);
    }

    VariableInfos setVariableInfo(String name, VariableInfo info)
    {
      // This is an identity check, so only the DEFAULT instance itself is skipped here. Other
      // infos with a blank description are filtered by the check below.
      if (info == VariableInfo.DEFAULT)
      {
        return this;
      }
      VariableInfos value = this;
      if (StringUtils.isNotBlank(info.getDescription()))
      {
        value = new VariableInfos(value.setProperty(name+DESCRIPTION, info.getDescription()));
      }
      return value;
    }
  }

}
