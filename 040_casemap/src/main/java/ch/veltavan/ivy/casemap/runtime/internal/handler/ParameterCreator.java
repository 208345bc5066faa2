/*
 * Builds the parameter object for a request start. The start's RequestStart element is found by
 * pid, and a script declaring its param variable from the start's signature is run as the system
 * user. The resulting param instance is then filled from a map keyed by field name. Map keys that
 * match no field are ignored, and fields without an entry keep the value the declaration gave
 * them.
 */
package ch.veltavan.ivy.casemap.runtime.internal.handler;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.workflow.IStartElement;

import jakarta.inject.Inject;

import java.util.Map;

/**
 * Utility class, which can be used, create
 * the start event parameters based on a RequestStart process element
 */
public class ParameterCreator
{
  private final BpmIvyScriptExecutor executor;

  public static ParameterCreator getInstance()
  {
    return DiCore.getGlobalInjector().getInstance(ParameterCreator.class);
  }

  @Inject
  private ParameterCreator(BpmIvyScriptExecutor executor)
  {
    this.executor = executor;
  }

  public Object create(IStartElement processStart, Map<String, Object> parameters)
  {
    RequestStart requestStart = getRequestStart(processStart);
    IvyScriptCode parameterDeclarationScript = getParameterDeclarationScript(requestStart);
    IvyScriptResult scriptResult = executeParameterDeclaration(parameterDeclarationScript);
    IIvyClass<?> paramClass = scriptResult.getTypeOfParamVariable();
    Object param = scriptResult.getValueOfParamVariable();
    // Iterates the declared fields, not the map keys. For example, fields name and amount with the
    // map {name: X, other: Y} set only name and leave amount untouched.
    for (IIvyField field : paramClass.getFields())
    {
      if (parameters.containsKey(field.getName()))
      {
        try
        {
          // If setting the field fails with IvyScriptException, it is rethrown as
          // IllegalArgumentException, so callers see it as a bad argument value.
          field.set(param, parameters.get(field.getName()));
        } catch (IvyScriptException ex)
        {
          throw new IllegalArgumentException(ex);
        }
      }
    }
    return param;
  }

  private IvyScriptCode getParameterDeclarationScript(RequestStart requestStart)
  {
    // Only the param variable declaration is scripted, so executing it yields a fresh param
    // instance of the signature's type without any case or task setup.
    return new IvyScriptCodeBuilder()
            .appendParamVariableDeclarationFor(requestStart.getSignature())
            .toScript();
  }

  private IvyScriptResult executeParameterDeclaration(IvyScriptCode parameterDeclarationScript)
  {
    return executor.asSystem()
            .forScript(parameterDeclarationScript)
            .execute();
  }

  private RequestStart getRequestStart(IStartElement processStart)
  {
    String pid = processStart.getProcessElementId();
    var startElement = IProjectProcessManager.of(processStart.getProcessModelVersion().project())
            .search()
            .pid(PID.of(pid))
            .type(RequestStart.class)
            .findOneDeep();
    if (startElement == null)
    {
      throw new CaseMapException("Process element with pid '"+pid+" not found.");
    }
    return startElement;
  }

}
