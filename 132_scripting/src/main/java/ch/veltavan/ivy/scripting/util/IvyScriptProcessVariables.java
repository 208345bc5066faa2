/*
 * Lists the predefined variables of process scripts, each with a script-visible name and an
 * optional fully qualified type name. The type name is resolved to an ivy class through a class
 * repository, and the result is wrapped in a Variable. A name defaults to the lower-cased
 * constant, so IN_X becomes "in_x", while constants such as LAST_INSERTED_ID pass their camel-case
 * name explicitly. The constants from CAL through RD form the members of the ivy tuple.
 */
package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.EnumSet;
import java.util.Set;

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
  /**
   * The explicit name is needed because the default would give "triggered_task"; the same holds
   * for the other constants built with two arguments.
   */
  TRIGGERED_TASK("triggeredTask", "ch.veltavan.ivy.workflow.ITask"),
  RECORDSET("ch.veltavan.ivy.scripting.objects.Recordset"),
  RECORD("ch.veltavan.ivy.scripting.objects.Record"),
  LAST_INSERTED_ID("lastInsertedId", "java.lang.Number"),
  INDEX("java.lang.Number"),
  ORIGINAL_INDEX("originalIndex", "java.lang.Number"),
  VALUE,
  LIST,
  IT,
  ENTRY,
  NODE("ch.veltavan.ivy.scripting.objects.Tree"),
  LOCALE("java.util.Locale"),
  EVENT("java.util.EventObject"),
  WS_RESPONSE("wsResponse", null),
  EXCEPTION(String.class.getName()),
  ERROR("ch.veltavan.ivy.bpm.error.BpmError"),
  SIGNAL_EVENT("signal", "ch.veltavan.ivy.workflow.signal.ISignalEvent"),
  PANEL,
  RICHDIALOG("richDialog", null),
  CALL_PARAM("callParam", null),
  // members of the ivy tuple, typed as the fields and accessors of the Ivy environment
  CAL("ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar"),
  REQUEST("ch.veltavan.ivy.request.IProcessModelVersionRequest"),
  RESPONSE("ch.veltavan.ivy.request.IResponse"),
  WF("ch.veltavan.ivy.workflow.IWorkflowContext"),
  SESSION("ch.veltavan.ivy.workflow.IWorkflowSession"),
  TASK("ch.veltavan.ivy.workflow.ITask"),
  CASE("ch.veltavan.ivy.workflow.ICase"),
  CMS("ch.veltavan.ivy.cm.IContentManagementSystem"),
  CM("ch.veltavan.ivy.cm.exec.ContentManagement"),
  HTML("ch.veltavan.ivy.htmldialog.IHtmlDialogContext"),
  LOG("ch.veltavan.log.Logger"),
  EXTENSIONS("ch.veltavan.ivy.extension.IExtensions"),
  DATACACHE("ch.veltavan.ivy.data.cache.IDataCacheContext"),
  PERSISTENCE("ch.veltavan.ivy.process.data.persistence.IPersistenceContext"),
  VAR("ch.veltavan.ivy.globalvars.IGlobalVariableContext"),
  REPO("ch.veltavan.ivy.business.data.store.BusinessDataRepository"),
  REST("ch.veltavan.ivy.rest.client.IRestClientContext"),
  SECURITY("ch.veltavan.ivy.security.ISecurity"),
  /**
   * RD has no type name, so getVariableType returns null for it; it also closes the range that
   * IVY_MEMBERS reads.
   */
  RD;

  /**
   * EnumSet.range follows declaration order, so any constant declared between CAL and RD becomes
   * an ivy member, and moving either end changes the set.
   */
  private static final Set<IvyScriptProcessVariables> IVY_MEMBERS = EnumSet.range(CAL, RD);

  private final String typeName;
  private String name = null;

  private IvyScriptProcessVariables() {
    this(null, null);
  }

  private IvyScriptProcessVariables(String typeName) {
    this(null, typeName);
  }

  private IvyScriptProcessVariables(String name, String typeName) {
    this.name = name;
    // Without an explicit name the lower-cased constant name is used, e.g. DATACACHE gives
    // "datacache".
    if (this.name == null) {
      this.name = name().toLowerCase();
    }
    this.typeName = typeName;
  }

  public String getVariableName() {
    return this.name;
  }
  
  /**
   * Constants built with a null type name, e.g. PANEL or CALL_PARAM, return null without asking
   * the repository.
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
   * Resolves the type first and passes it on, so a constant with no type name yields a Variable
   * with a null type.
   */
  public Variable getVariable(IIvyScriptClassRepository repository, IvyScriptProcessVariableHelp.HelpContext helpContext) {
    return this.getVariable(this.getVariableType(repository), helpContext);
  }
  
  public String getVariableTypeName()
  {
    return this.typeName;
  }

  /**
   * The members of the ivy tuple (ivy.cal, ivy.wf, ...), in declaration order.
   */
  public static Set<IvyScriptProcessVariables> getIvyMembers()
  {
    return IVY_MEMBERS;
  }

  /**
   * Ivy members whose values are not put into a request context: none.
   */
  public static Set<IvyScriptProcessVariables> getIgnorables()
  {
    return Set.of();
  }
}
