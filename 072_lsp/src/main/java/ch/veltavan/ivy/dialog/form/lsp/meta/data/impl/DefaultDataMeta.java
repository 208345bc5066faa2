/*
 * Answers the two editor requests for form meta data: the data attributes a form can bind to, and
 * the dialog's logic (method starts and event starts). Each request builds a FormSelection on the
 * calling thread, so a failure to resolve the context is raised there as an LSP error. The lookup
 * itself then runs in `supplyAsync`, which uses the common fork-join pool. Attribute lookup
 * returns either the dialog's data class bound to "data", or the type resolved for a named field
 * bound to the requested root name. When the selection has no form resource, every path returns an
 * empty result instead of failing.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.data.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.form.lsp.meta.data.DataMeta;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.AttributesContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.FormSelection;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.lsp.meta.Variable;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;
import ch.veltavan.ivy.scripting.util.GenericTypeParameterResolver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;

public class DefaultDataMeta implements DataMeta
{
  public DefaultDataMeta()
  {
  }

  @Override
  public CompletableFuture<VariableInfo> attributes(AttributesContext context)
  {
    // Resolved outside the lambda so that resolution errors are thrown to the caller instead of
    // completing the future exceptionally.
    FormSelection selection = FormSelection.of(context.getFormContext());
    return CompletableFuture.supplyAsync(() -> getAttributesByContext(selection, context));
  }

  public VariableInfo getAttributesByContext(FormSelection selection, AttributesContext context)
  {
    // A null, empty or whitespace-only field means the caller wants the dialog's data class
    // itself, not one field of it.
    if(StringUtils.isBlank(context.getDataClassField()))
    {
      return getDataClassesByContext(selection);
    }
    // The root name defaults to "data". For example, field "items" with a null root yields a
    // single variable named "data" whose type is the one resolved for "items".
    String root = StringUtils.isBlank(context.getRootVariable()) ? "data" : context.getRootVariable();
    return getVariableInfoOfGeneric(selection, context.getDataClassField(), root);
  }

  /**
   * Always names the variable "data", even if the request gave a root name, because this path is
   * only reached when no field was given.
   */
  private VariableInfo getDataClassesByContext(FormSelection selection)
  {
    Optional<JsonForm> rdm = selection.rdm();
    if (rdm.isEmpty())
    {
      return VariableInfo.EMPTY;
    }

    try
    {
      IUserDialog dialog = rdm.get().getUserDialog();
      IIvyClass<?> dataClass = dialog.getIvyScriptDataClass();
      Variable variable = new Variable("data",  dataClass.getName(), dataClass.getSimpleName(), "");
      return new VariableInfo(List.of(variable), VariableInfo.createTypeInfoOf(List.of(dataClass)));
    }
    catch (Exception e)
    {
      // Wrapped unchecked; inside `supplyAsync` this completes the returned future exceptionally.
      throw new RuntimeException(e);
    }
  }

  @Override
  public CompletableFuture<LogicInfo> logic(FormContext context)
  {
    FormSelection selection = FormSelection.of(context);
    return CompletableFuture.supplyAsync(() -> getMethodsByContext(selection));
  }

  public VariableInfo getVariableInfoOfGeneric(FormSelection selection, String field, String root)
  {
    Optional<JsonForm> rdm = selection.rdm();
    if (rdm.isEmpty())
    {
      return VariableInfo.EMPTY;
    }
    // The project's data class manager is needed to map the reflective Type resolved below back to
    // an ivy class with its name and type info.
    IProcessModelVersion pmv = rdm.get().getUserDialog().getProcessModelVersion();
    IProjectDataClassManager manager = IProjectDataClassManager.of(pmv.project());
    IUserDialog dialog = rdm.get().getUserDialog();

    try
    {
      IIvyClass<?> dataClass = dialog.getIvyScriptDataClass();
      Type rawType = GenericTypeParameterResolver.resolve(dataClass, field);
      // A field that cannot be resolved gives EMPTY rather than an error.
      if (rawType == null)
      {
        return VariableInfo.EMPTY;
      }
      IIvyClass<?> genericTypeIvyClass = manager.getIvyScriptClassRepository().getIvyClassForType(rawType);
      Variable variable = new Variable(root, genericTypeIvyClass.getName(), genericTypeIvyClass.getSimpleName(), "");
      return new VariableInfo(List.of(variable), VariableInfo.createTypeInfoOf(List.of(genericTypeIvyClass)));
    }
    catch (ClassNotFoundException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Unlike attribute lookup, any failure here is swallowed and yields two empty lists, so the
   * editor still receives an answer.
   */
  public LogicInfo getMethodsByContext(FormSelection selection)
  {
    Optional<JsonForm> rdm = selection.rdm();
    if (rdm.isEmpty())
    {
      return new LogicInfo(new ArrayList<>(), new ArrayList<>());
    }

    try
    {
      IUserDialog dialog = rdm.get().getUserDialog();
      // Both searches run over the same dialog process model, one for each start element type.
      List<HtmlDialogMethodStart> methodStarts = dialog.getProcess().getModel().search().type(HtmlDialogMethodStart.class).findDeep();
      List<HtmlDialogEventStart> eventStarts = dialog.getProcess().getModel().search().type(HtmlDialogEventStart.class).findDeep();
      List<LogicMethodInfo> methods = getMethodsFromDialogStart(methodStarts);
      List<LogicEventInfo> events = getMethodsFromEventStart(eventStarts);
      return new LogicInfo(methods, events);
    }
    catch (Exception e)
    {
      return new LogicInfo(new ArrayList<>(), new ArrayList<>());
    }
  }

  /**
   * Maps each method start to its name, description, input parameters and return parameter. Each
   * parameter carries its name and fully qualified type name. Only the first output parameter
   * becomes the return value: outputs (a, b) give a, and no outputs give ("", "void").
   */
  private static List<LogicMethodInfo> getMethodsFromDialogStart(List<HtmlDialogMethodStart> starts)
  {
    return starts.stream().map(signature ->
    {
      List<Parameter> methodInputParameters = signature.getSignature().getInputParameters().stream()
              .map(param -> new Parameter(param.getName(), param.getType().fullQualifiedName())).toList();
      var methodReturnParameter = signature.getSignature().getOutputParameters().stream().findFirst()
              .map(param -> new Parameter(param.getName(), param.getType().fullQualifiedName())).orElse(new Parameter("", "void"));
      return new LogicMethodInfo(signature.getSignature().getName(), signature.getDescription(), methodInputParameters, methodReturnParameter);
    }).toList();
  }

  private static List<LogicEventInfo> getMethodsFromEventStart(List<HtmlDialogEventStart> starts)
  {
    // Event starts carry no signature, so only their name and description are passed on.
    return starts.stream().map(signature -> new LogicEventInfo(signature.getName(), signature.getDescription())).toList();
  }
}
