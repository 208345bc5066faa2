/*
 * Emits IvyScript method calls on a named target object into a shared IvyScriptCodeBuilder.
 * callSetter adds a call ending in ";" to the script as one statement. callGetter writes nothing;
 * it returns a new builder that targets the getter call expression and shares the same script.
 * That lets chains like a.b(x).c(y); form a single statement. Typed overloads turn booleans,
 * expressions, macros and category paths into argument text, and most of them skip the call when
 * the value is empty.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

class ObjectInvocationScriptBuilder {

  private final IvyScriptCodeBuilder script;
  private final String targetObjectName;

  public ObjectInvocationScriptBuilder(String targetObjectName) {
    this(new IvyScriptCodeBuilder(), targetObjectName);
  }

  public ObjectInvocationScriptBuilder(IvyScriptCodeBuilder script, String targetObjectName) {
    this.script = script;
    this.targetObjectName = targetObjectName;
  }

  public ObjectInvocationScriptBuilder callSetter(String methodName, Boolean param) {
    return callSetter(methodName, param.toString());
  }

  public ObjectInvocationScriptBuilder callSetter(String methodName, IvyScriptExpression param) {
    if (param.isEmpty()) {
      return this;
    }
    return callSetter(methodName, param.getRawExpression());
  }

  /**
   * The call is skipped only when the first macro is empty. An empty later macro is still passed
   * as an expanded empty string. With no macros at all, the call is written with "()".
   */
  public ObjectInvocationScriptBuilder callSetter(String methodName, MacroExpression... params) {
    var stringParams = new ArrayList<String>();
    for (MacroExpression param : params) {
      if (param.isEmpty() && stringParams.isEmpty()) {
        return this;
      }

      stringParams.add(createExpandMacroScript(param));
    }
    return callSetter(methodName, stringParams.toArray(new String[stringParams.size()]));
  }
  
  /**
   * Follows the same skip rule as the macro setter, but expands each argument to localized
   * strings.
   */
  public ObjectInvocationScriptBuilder callLocalizedStringsSetter(String methodName, MacroExpression... params) {
    var stringParams = new ArrayList<String>();
    for (MacroExpression param : params) {
      if (param.isEmpty() && stringParams.isEmpty()) {
        return this;
      }

      stringParams.add(createExpandMacroToLocalizedStringsScript(param));
    }
    return callSetter(methodName, stringParams.toArray(new String[stringParams.size()]));
  }
  
  public static String createExpandMacroScript(MacroExpression param) {
    return new ExpandMacroCodeBuilder(param).toScript();
  }

  public static String createExpandMacroToLocalizedStringsScript(MacroExpression param) {
    return new ExpandMacroCodeBuilder(param).toLocalizedStringScript();
  }

  public ObjectInvocationScriptBuilder callSetter(String methodName, CategoryPath categoryPath) {
    if (categoryPath.getRawPath().isEmpty()) {
      return this;
    }
    // The path is treated as macro text, so the argument becomes an engine.expandMacros("...")
    // call.
    var param = new MacroExpression(categoryPath.getRawPath());
    return callSetter(methodName, createExpandMacroScript(param));
  }

  public ObjectInvocationScriptBuilder callStringSetter(String methodName, String param) {
    // The value is escaped and quoted, so a"b becomes "a\"b".
    return callSetter(methodName, '"' + StringEscapeUtils.escapeJava(param) + '"');
  }

  public ObjectInvocationScriptBuilder callSetter(String methodName, String... params) {
    String methodCall = methodCall(methodName, params);

    script.append(methodCall + ";");
    return this;
  }

  public ObjectInvocationScriptBuilder append(String code) {
    script.append(code);
    return this;
  }

  public IvyScriptCode toScript() {
    return script.toScript();
  }

  public ObjectInvocationScriptBuilder callGetter(String methodName, String... params) {
    String methodCall = methodCall(methodName, params);

    // Target ivy.case with callGetter("customFields") and then callSetter("set","x") yields
    // ivy.case.customFields().set(x);.
    return new ObjectInvocationScriptBuilder(script, methodCall);
  }

  private String methodCall(String methodName, String[] params) {
    // Parameters are joined with "," and no spaces. Target caseDef, method setName and parameters
    // a and b give caseDef.setName(a,b). No parameters give "()".
    return targetObjectName + "." + methodName + "(" + StringUtils.join(params, ",") + ")";
  }
}
