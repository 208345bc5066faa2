/*
 * An immutable description of one start that other code can call, either a dialog start or a
 * process start event, returned to the client. Both factories build a schema id through an
 * adapter, turn the start's input parameters into a VariableInfo, and read the deprecated tag. The
 * constructor then derives the start name from that id. A failed parameter type lookup is logged
 * and replaced by an empty type map, so one bad start does not fail the whole list.
 */
package ch.veltavan.ivy.inscription.lsp.meta.start;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.VariableInfoHelper;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.schema.adapter.call.ProcessRefAdapter;
import ch.veltavan.ivy.process.schema.adapter.dialog.DialogAdapter;
import ch.veltavan.ivy.scripting.types.lsp.meta.Variable;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CallableStart {
  private static final Logger LOGGER = Logger.getLogger(CallableStart.class);

  /**
   * Wraps the dialog id and the start's signature reference into a UserDialogStart so that
   * DialogAdapter can render the id. The dialog's simple name fills the process field.
   */
  public static CallableStart of(IUserDialog userDialog, HtmlDialogStart start) {
    var udStart = new UserDialogStart(UserDialogId.create(userDialog.getId()),
            start.getSignature().toReference());
    var id = new DialogAdapter().toSchema(udStart);
    return new CallableStart(id,
            userDialog.getSimpleName(),
            start.getDescription(),
            userDialog.getNamespace(),
            userDialog.project().name(),
            isDeprecated(start),
            toMappingInfo(id, start.getSignature().getInputParameters()));
  }

  /**
   * Pairs the root process's full qualified name with the signature reference, so a nested start
   * event still gets the id of its top-level process.
   */
  public static CallableStart of(IProcess process, CallableStartEvent start) {
    var processCallSig = new ProcessCallSignature(start.getRootProcess().getFullQualifiedName(),
            start.getSignature().toReference());
    var id = new ProcessRefAdapter().toSchema(processCallSig);
    return new CallableStart(id,
            process.getName(),
            start.getDescription(),
            process.getNamespace(),
            process.project().name(),
            isDeprecated(start),
            toMappingInfo(id, start.getSignature().getInputParameters()));
  }

  /**
   * The variables are built outside the try, so a failure there still propagates. Only building
   * the VariableInfo with its type infos falls back to an empty map, and the id is logged.
   */
  static VariableInfo toMappingInfo(String id, List<VariableDesc> params) {
    List<Variable> variables = params.stream().map(CallableStart::toVariable).toList();
    try {
      return new VariableInfo(variables, typeInfos(params));
    } catch (Exception ex) {
      LOGGER.error("Couldn't resolve the parameter type infos for the callable start: " + id, ex);
      return new VariableInfo(variables, Map.of());
    }
  }

  static Map<String, List<Variable>> typeInfos(List<VariableDesc> variables) {
    return VariableInfoHelper.createTypeInfo(variables.stream()
            .map(v -> v.getType().getRawType())
            .toList());
  }

  /**
   * Prefixes each name with "param.", so a parameter named amount becomes param.amount. Both the
   * full and the simple type name are kept.
   */
  static Variable toVariable(VariableDesc param) {
    return new Variable(
            "param." + param.getName(),
            param.getType().getName(),
            param.getType().getSimpleName(),
            param.getInfo().getDescription());
  }

  /**
   * Only Tagable events can be deprecated, and only when their tags contain "deprecated".
   */
  static boolean isDeprecated(CallableStartEvent event) {
    if (event instanceof Tagable tagable) {
      return tagable.getTags().contains("deprecated");
    }
    return false;
  }

  private final String id;
  private final String process;
  private final String packageName;
  private final String description;
  private final String startName;
  private final String project;
  private final boolean deprecated;
  private final VariableInfo callParameter;

  /**
   * The parameter order differs from the field order: description comes before packageName, and
   * the factories pass their arguments in that order.
   */
  public CallableStart(String id, String process, String description, String packageName, String project, boolean deprecated, VariableInfo callParameter) {
    this.id = id;
    this.process = process;
    this.description = description;
    this.packageName = packageName;
    // Takes the text after the last colon of the id; for example, "x:y:z" gives "z". An id without
    // a colon gives an empty string, and a null id gives null.
    this.startName = StringUtils.substringAfterLast(id, ":");
    this.project = project;
    this.deprecated = deprecated;
    this.callParameter = callParameter;
  }

  public String getId() {
    return id;
  }

  public String getProcess() {
    return process;
  }

  public String getStartName() {
    return startName;
  }

  public String getDescription() {
    return description;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getProject() {
    return project;
  }

  public boolean isDeprecated() {
    return deprecated;
  }

  public VariableInfo getCallParameter() {
    return callParameter;
  }
}
