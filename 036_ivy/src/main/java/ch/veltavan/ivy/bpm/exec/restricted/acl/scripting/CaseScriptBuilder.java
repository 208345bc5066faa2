/*
 * Generates IvyScript that applies a case configuration to one of two targets: the running case,
 * reached through ivy.case, or a new CaseDefinition held in caseDef. Each instance wraps an
 * ObjectInvocationScriptBuilder for one of these variable names. The static factories call the
 * append steps in a fixed order and then return the collected script. In the definition script the
 * declaration statement must come first, because every later setter call refers to caseDef. Custom
 * fields are written with setCustomField on a definition, but through a type-specific field getter
 * chain on the running case.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.List;

final class CaseScriptBuilder
{
  /**
   * Target builder; every generated statement accumulates inside it.
   */
  private final ObjectInvocationScriptBuilder caze;
  
  private CaseScriptBuilder(String caseVariable)
  {
    this.caze = new ObjectInvocationScriptBuilder(caseVariable);
  }
  
  public static IvyScriptCode buildModificationScriptFor(CaseConfig config)
  {
    var script = new CaseScriptBuilder("ivy.case");
    script.appendMain(config);
    script.appendModifyCustomFields(config);
    return script.toScript();
  }
  
  public static IvyScriptCode buildCaseDefinitionScriptFor(CaseConfig config)
  {
    var script = new CaseScriptBuilder("caseDef");
    script.append("ch.veltavan.ivy.workflow.CaseDefinition caseDef = ch.veltavan.ivy.workflow.CaseDefinition.createDefaultCaseDefinition();");
    script.appendBusinessCase(config);
    script.appendMain(config);
    script.appendCustomFields(config);
    return script.toScript();
  }

  private void append(String code)
  {
    this.caze.append(code);
  }
  
  private void appendBusinessCase(CaseConfig config)
  {
    // The boolean is written as the literal true or false.
    caze.callSetter("setAttachToBusinessCase", config.shouldAttachToBusinessCase());
  }

  private void appendMain(CaseConfig config)
  {
    // Empty name or description expressions, and an empty category path, emit no call at all.
    caze.callLocalizedStringsSetter("setName", config.name());
    caze.callLocalizedStringsSetter("setDescription", config.description());
    caze.callSetter("setCategoryPath", config.category());
  }

  private void appendCustomFields(CaseConfig caseConfig)
  {
    List<CustomField> customFields = caseConfig.customFields();
    if (customFields.isEmpty())
    {
      return;
    }
    // This import is written only when at least one custom field exists, because the
    // setCustomField calls refer to the short CustomFieldType name. It is still written if every
    // field's expression is empty and no call follows.
    caze.append("import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;");
    customFields.forEach(this::appendCustomField);
  }
  
  private void appendCustomField(CustomField customField)
  {
    if (customField.getExpression().isEmpty())
    {
      return;
    }
    // A field named amount, with type constant T and expression in.x, yields
    // caseDef.setCustomField("amount",CustomFieldType.T,in.x);.
    caze.callSetter("setCustomField", 
            '\"'+customField.getName()+'\"',
            "CustomFieldType." + customField.getType().name(), 
            customField.getExpression().getRawExpression());
  }

  private void appendModifyCustomFields(CaseConfig caseConfig)
  {
    List<CustomField> customFields = caseConfig.customFields();
    if (customFields.isEmpty())
    {
      return;
    }
    customFields.forEach(this::appendModifyCustomField);
  }
  
  private void appendModifyCustomField(CustomField customField)
  {
    if (customField.getExpression().isEmpty())
    {
      return;
    }
    // Produces a chain such as ivy.case.customFields().tField("amount").set(in.x), one statement
    // per field that has an expression.
    caze.callGetter("customFields")
            .callGetter(
                    getTypeSpecificGetter(customField),
                    '\"'+customField.getName()+'\"'
            ).callSetter("set", customField.getExpression().getRawExpression());;
  }

  private static String getTypeSpecificGetter(CustomField customField)
  {
    // The enum constant name is lowercased and "Field" is appended, so a constant NUMBER maps to
    // numberField.
    return customField.getType().name().toLowerCase() + "Field";
  }

  public IvyScriptCode toScript()
  {
    return caze.toScript();
  }
}
