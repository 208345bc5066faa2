package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Predefined IvyScript process variables. The script name defaults to the constant name in lower
 * case, and the type name is a fully qualified class name or null.
 */
public enum IvyScriptProcessVariables
{
  IVY,
  IN,
  IN_X,
  OUT,
  OUT_X,
  DATA,
  PARAM,
  RESULT,
  TRIGGERED_TASK("triggeredTask", "ch.veltavan.ivy.workflow.ITask"),
  RECORDSET("ch.veltavan.ivy.scripting.objects.Recordset"),
  RECORD("ch.veltavan.ivy.scripting.objects.Record"),
  LAST_INSERTED_ID("lastInsertedId", "java.lang.Number"),
  INDEX("java.lang.Number"),
  ORIGINAL_INDEX("originalIndex", "java.lang.Number"),
  VALUE,
  LIST,
  IT,
  LOCALE("java.util.Locale"),
  EVENT("java.util.EventObject"),
  WS_RESPONSE("wsResponse", null),
  EXCEPTION(String.class.getName()),
  ERROR("ch.veltavan.ivy.bpm.error.BpmError"),
  SIGNAL_EVENT("signal", "ch.veltavan.ivy.workflow.signal.ISignalEvent");

  private final String typeName;
  private String name = null;

  private IvyScriptProcessVariables() {
    this(null, null);
  }

  private IvyScriptProcessVariables(String typeName) {
    this(null, typeName);
  }

  /**
   * An explicit name is needed wherever lower-casing would not give the camel-case name. For
   * example, LAST_INSERTED_ID would otherwise become "last_inserted_id".
   */
  private IvyScriptProcessVariables(String name, String typeName) {
    this.name = name;
    if (this.name == null) {
      this.name = name().toLowerCase();
    }
    this.typeName = typeName;
  }

  public String getVariableName() {
    return this.name;
  }
  
  /**
   * Returns null for every constant built without a type name, and for WS_RESPONSE, whose type
   * name is explicitly null.
   */
  public IIvyClass<?> getVariableType(IIvyScriptClassRepository repository) {
    if(this.typeName != null) {
      return repository.getIvyClassForName(this.typeName);
    }
    return null;
  }
  
  public Variable getVariable(IIvyClass<?> type, IvyScriptProcessVariableHelp.HelpContext helpContext) {
    return Variable.create(this.getVariableName(), type)
            .withHelpContext(helpContext).toVariable();
  }
  
  /**
   * The resolved type may be null and is passed on as is. The builder does not check the type.
   */
  public Variable getVariable(IIvyScriptClassRepository repository, IvyScriptProcessVariableHelp.HelpContext helpContext) {
    return this.getVariable(this.getVariableType(repository), helpContext);
  }
  
  public String getVariableTypeName()
  {
    return this.typeName;
  }
}
