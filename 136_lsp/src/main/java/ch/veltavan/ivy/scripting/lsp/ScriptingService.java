/*
 * Resolves which script a document belongs to from the path of its URI, then uses that context to
 * reach the runtime. This covers the named application's process model version, its script engine
 * and project, and the variables visible in the script of the element addressed by PID and schema
 * path. All members are static and keep no state, so each lookup starts again from the
 * repositories. A URI, language, application or process model version that cannot be resolved
 * raises IllegalArgumentException.
 */
package ch.veltavan.ivy.scripting.lsp;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.lsp.common.validation.JsonPath;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ScriptingService {

  public enum Language {
    IVYSCRIPT, IVYMACRO;

    /**
     * Matching ignores case, so 'ivyScript' and 'IVYSCRIPT' both give IVYSCRIPT; a null or unknown
     * name throws.
     */
    static Language of(String language) {
      for (var lang : Language.values()) {
        if (lang.name().equalsIgnoreCase(language)) {
          return lang;
        }
      }
      throw new IllegalArgumentException("Unknown language " + language);
    }
  }

  /**
   * Finds the process by the GUID inside the PID, then finds its element with a deep search for
   * the PID. It builds that element's configurator against the project model and asks the script
   * part for the inscription model at the qualified schema path. When no model exists there, the
   * result is an empty list.
   */
  public static List<IVariable> getVariables(ScriptContext scriptContext) {
    var pid = scriptContext.pid();
    IProcess process = IProcessManager.instance().findProcess(pid.getProcessGuid());
    BaseElement element = process.getModel().search().pid(pid).findOneDeep();
    ElementConfigurator<BaseElement> elementConfig = ElementConfiguratorFactory.create(element,
        ElementConfiguratorContext.of(ch.veltavan.ivy.application.project.Project.of(process.project()).model()));
    var jsonPath = JsonPath.qualified(scriptContext.schemaPath);
    return elementConfig.script().findModelFor(jsonPath)
        .map(script -> typeBasedVariables(script, scriptContext)).orElseGet(List::of).stream()
        .map(IVariable.class::cast).toList();
  }

  private static List<Variable> typeBasedVariables(IvyScriptInscriptionModel model,
      ScriptContext scriptContext) {
    // Without a type segment, all of the model's variables are returned. With any type, only input
    // variables are returned, followed by environment variables.
    if (StringUtils.isBlank(scriptContext.type())) {
      return model.getVariables();
    }
    var mappingVariables = new ArrayList<Variable>();
    mappingVariables.addAll(model.getInputVariables());
    mappingVariables.addAll(model.getEnvironmentVariables());
    return mappingVariables;
  }

  public record ScriptContext(
      Language language, String app, String pmv, PID pid, String schemaPath, String type) {

    /**
     * Splitting on '/' drops empty segments, so '/ivyScript/app/pmv/pid/schemaPath' yields five
     * parts and a trailing type yields six; any other count fails the check.
     */
    public static ScriptContext from(URI uri) {
      var parts = StringUtils.split(uri.getPath(), '/');
      API.checkTrue(parts.length >= 5 && parts.length <= 6,
          "Script URL path must contain '/language/app/pmv/pid/schemaPath/[type]', but was: "
              + uri.getPath());

      var language = Language.of(parts[0]);
      var app = parts[1];
      var pmv = parts[2];
      var pid = PID.of(parts[3]);
      var schemaPath = parts[4];
      // With five parts the type stays null, which typeBasedVariables treats as blank.
      String type = null;
      if (parts.length == 6) {
        type = parts[5];
      }
      return new ScriptContext(language, app, pmv, pid, schemaPath, type);
    }
  }

  public static ScriptContext getScriptContext(String rawUri) {
    URI uri;
    try {
      uri = new URI(rawUri);
    } catch (Exception ex) {
      throw new IllegalArgumentException("Invalid uri received from client");
    }
    return ScriptContext.from(uri);
  }

  public static IIvyScriptEngine getScriptEngine(ScriptContext scriptContext) {
    IProcessModelVersion pmv = pmvOf(scriptContext);
    // Assumes the project data model is an IProjectDataClassManager. Any other kind fails
    // with ClassCastException.
    IProjectDataClassManager dataClassManager =
        IDataClassManager.instance().getProjectDataModelFor(pmv);
    return dataClassManager.getIvyScriptEngine();
  }

  public static Project projectOf(ScriptContext scriptContext) {
    return pmvOf(scriptContext).project();
  }

  private static IProcessModelVersion pmvOf(ScriptContext scriptContext) {
    // Finds the application by name, then the process model version by name within it; if either
    // is missing, the error names what was not found.
    IApplication app = IApplicationRepository.instance().findByName(scriptContext.app).orElse(null);
    if (app == null) {
      throw new IllegalArgumentException("Could not find application '" + scriptContext.app + "'");
    }
    var pmv = app.findProcessModelVersion(scriptContext.pmv);
    if (pmv == null) {
      throw new IllegalArgumentException(
          "Could not find pmv '" + scriptContext.pmv + "' on application '" + scriptContext.app + "'");
    }
    return pmv;
  }

}
