/*
 * Converts the legacy BEAN_CONFIG of web service elements into separate aspects. The config text
 * is unquoted and parsed into Properties. Authentication and parameter-mapping options are
 * appended as mappings to the existing "properties" aspect, and serialized parameter assignments
 * become the "inputParams" aspect. Client id, port and operation get aspects of their own. A
 * handled BEAN_CONFIG is answered with a command that blanks it and is not passed on to later
 * conversions; every other case is.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.application.restricted.AuthenticationType;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.scripting.expander.MacroToIvyScriptConverter;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FormatConversion_3_21 extends FormatConversion_3_22
{
  FormatConversion_3_21(AbstractFileInParser parser)
  {
    super(parser);
    // Paired with the override below, which empties this aspect once its content has been moved
    // elsewhere.
    deprecate(ZClassType.WS_ELEMENT).aspects(Aspects.BEAN_CONFIG);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String axisBeanConfig)
  {
    // Blank BEAN_CONFIG text is not converted and goes to the next conversion unchanged.
    if (field.getZClass() == ZClassType.WS_ELEMENT.getZClass() && Aspects.BEAN_CONFIG.equals(aspect) && StringUtils.isNotBlank(axisBeanConfig))
    {
      String axisBeanConfigUq = StringUtil.optionalLiteral2String(axisBeanConfig);
      Properties props = PropertiesUtil.createProperties(axisBeanConfigUq);
      List<Mapping> mappings = readProperties(field);
      // Keys are taken out of props with remove, which also returns their values; a key not named
      // in this method or its helpers is not carried over.
      transferAuth(props, mappings);
      transferParameterMapOptions(props, mappings);
      // A missing parameter key yields null, which toParamAssignment treats as blank, giving an
      // empty inputParams list.
      List<Mapping> inputParams = transferAxisParams( (String) props.remove("KEY_AXIS_CSL_PARAMETER_DATA"));
      
      ZTextPortWriter writer = new ZTextPortWriter(getZFacade(), field);
      writer.setAspect("clientId", (String) props.remove("KEY_WEBSERVICECONFIG_ID"));
      writer.setAspect("port", (String) props.remove("KEY_AXIS_PORTNAME"));
      writer.setAspect("operation", (String) props.remove("KEY_OPERATION"));
      writer.setAspect("properties", MappingsConverter.toAspect(new Mappings(mappings)));
      writer.setAspect("inputParams", MappingsConverter.toAspect(new Mappings(inputParams)));
      // The new aspects are set through the writer here; the returned command clears BEAN_CONFIG
      // itself.
      return new ZFTextCommand(field, Aspects.BEAN_CONFIG, "", getZFacade());
    }
    return super.textCommandReplacement(field, aspect, axisBeanConfig);
  }

  private List<Mapping> readProperties(ZField field)
  {
    String properties = new ZTextPortReader(field).findAspect("properties");
    // Copied into an ArrayList so the transfer methods can append to it; new mappings follow the
    // existing ones.
    List<Mapping> mappings = new ArrayList<>(MappingsConverter.fromActionTableScript(properties).asList());
    return mappings;
  }

  private static void transferAuth(Properties props, List<Mapping> mappings)
  {
    // Mappings are appended in this order, and nothing checks for an existing mapping of the same
    // name, so a name already present appears twice.
    applyAuthType(mappings, "authType", props.remove("KEY_AUTHENTICATION_KIND"));
    applyMacro(mappings, "username",  props.remove("KEY_USERNAME"));
    applyMacro(mappings, "password", props.remove("KEY_PASSWORD"));
    applyMacro(mappings, "NTLM.domain", props.remove("KEY_DOMAIN"));
    applyMacro(mappings, "NTLM.workstation", props.remove("KEY_HOST"));
  }
  
  private static void transferParameterMapOptions(Properties props, List<Mapping> mappings)
  {
    apply(mappings, "AXIS.mapNullValues", props.remove("KEY_REQUEST_PARAMETER_MAPPINGS_OPTIONS_MAP_NULL_VALUES"));
    apply(mappings, "AXIS2.autoInitFirstLevelFields", props.remove("KEY_REQUEST_PARAMETER_MAPPINGS_OPTIONS_AUTO_INITIALIZE_FIRST_LEVEL_FIELDS"));
  }

  private static void applyAuthType(List<Mapping> mappings, String name, Object object)
  {
    // The value is a numeric id looked up with AuthenticationType.valueOfId. An unknown id adds
    // nothing, and text that is not an integer makes parseInt throw NumberFormatException, which
    // is not caught here.
    String value = (String) object;
    if (StringUtils.isNotBlank(value))
    {
      AuthenticationType authType = AuthenticationType.valueOfId(Integer.parseInt(value)).orElse(null);
      if (authType != null)
      {
        // The type name is wrapped in double quotes so the mapping's right side is a string
        // literal.
        apply(mappings, name, "\""+ authType.getName() + "\"");
      }
    }
  }
  
  private static void applyMacro(List<Mapping> mappings, String name, Object object)
  {
    String value = (String) object;
    if (StringUtils.isNotBlank(value))
    {
      // The value passes through MacroToIvyScriptConverter.convert before it becomes the mapping's
      // right side.
      value = MacroToIvyScriptConverter.convert(value);
      apply(mappings, name, value);
    }
  }

  private static void apply(List<Mapping> mappings, String name, Object object)
  {
    String value = (String) object;
    // Null, empty or whitespace-only values add no mapping, so an absent key leaves the list as it
    // was.
    if (StringUtils.isNotBlank(value))
    {
      mappings.add(new Mapping(name, value));
    }
  }

  private static List<Mapping> transferAxisParams(String legacyParamAssignRaw)
  {
    ParameterAssignment[] assignments = toParamAssignment(legacyParamAssignRaw);
    List<Mapping> inputParams = new ArrayList<>();
    for (ParameterAssignment assignment : assignments)
    {
      // The parameter type is dropped; only name and expression become the mapping.
      inputParams.add(new Mapping(assignment.parameterName, assignment.ivyScriptExpression));
    }
    return inputParams;
  }
  
  private static ParameterAssignment[] toParamAssignment(String serializedArray)
  {
    // Null or blank input yields an empty array, so transferAxisParams returns an empty list.
    if (StringUtils.isBlank(serializedArray))
      return new ParameterAssignment[0];
    String[] p = StringUtil.literalSequence2StringArray(serializedArray);
    ParameterAssignment[] result = new ParameterAssignment[p.length];
    for (int i = 0; i < result.length; i++)
    {
      result[i] = ParameterAssignment.buildFromString(p[i]);
    }
    return result;
  }
  /**
   * One serialized parameter assignment of name, type and expression joined by SEPARATOR. toString
   * rebuilds that form, and equals and hashCode compare all three fields.
   */
  private static class ParameterAssignment
  {
    private static final String SEPARATOR = "__@@__";
    public String parameterName;
    public String parameterType;
    public String ivyScriptExpression;

    public ParameterAssignment(String _name, String _type, String _ivyScriptExpression)
    {
      // Each part is trimmed; buildFromString never passes null parts.
      parameterName = _name.trim();
      parameterType = _type.trim();
      ivyScriptExpression = _ivyScriptExpression.trim();
    }
    
    /**
     * @param paramAssignmentStr
     *          expect the following '{key}__@@__{type}__@@__{value}'
     */
    public static ParameterAssignment buildFromString(String paramAssignmentStr)
    {
      if (paramAssignmentStr == null || paramAssignmentStr.length() == 0)
        return new ParameterAssignment("", "", "");
      // Without a separator the whole string is the name: "a" gives name "a" with empty type and
      // expression.
      if (paramAssignmentStr.indexOf(SEPARATOR) < 0)
        return new ParameterAssignment(paramAssignmentStr, "", "");
      // Exactly one separator: "a__@@__String" gives name "a", type "String" and an empty
      // expression.
      if (paramAssignmentStr.indexOf(SEPARATOR)
              == paramAssignmentStr.lastIndexOf(SEPARATOR))
      {
        String n = paramAssignmentStr.substring(0,
            paramAssignmentStr.indexOf(SEPARATOR));
        String t= paramAssignmentStr.substring(
            paramAssignmentStr.indexOf(SEPARATOR) + SEPARATOR.length());
        return new ParameterAssignment(n, t, "");
      } else {
        // With two or more separators the name ends at the first, the expression starts after the
        // last and the type is everything between. "a__@@__T__@@__in.x" gives a, T and in.x, while
        // "a__@@__b__@@__c__@@__d" gives type "b__@@__c" and expression "d".
        String n = paramAssignmentStr.substring(0,
            paramAssignmentStr.indexOf(SEPARATOR));
        String t= paramAssignmentStr.substring(
            paramAssignmentStr.indexOf(SEPARATOR) + SEPARATOR.length(),
            paramAssignmentStr.lastIndexOf(SEPARATOR));
        String v = paramAssignmentStr.substring(
            paramAssignmentStr.lastIndexOf(SEPARATOR) + SEPARATOR.length(),
            paramAssignmentStr.length());
        return new ParameterAssignment(n, t, v);
      }
    }

    @Override
    public String toString()
    {
      return new StringBuilder(parameterName).append(SEPARATOR).append(parameterType).append(SEPARATOR).append(
              ivyScriptExpression).toString();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof ParameterAssignment))
        return false;
      ParameterAssignment otherAssignment = (ParameterAssignment) obj;
      return new EqualsBuilder().append(parameterName, otherAssignment.parameterName).append(parameterType,
              otherAssignment.parameterType).append(ivyScriptExpression, otherAssignment.ivyScriptExpression).isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder(17, 31).append(parameterName).append(parameterType).append(ivyScriptExpression).toHashCode();
    }
  }
}
