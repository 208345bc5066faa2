/*
 * Builds the property map for a web service client call from two sources, evaluated once in the
 * constructor. The first source is the client's runtime properties, whose values pass through the
 * macro expander. The second is the call's mappings, whose right sides are run as IvyScript.
 * Because the call mappings are applied second, they overwrite a runtime property that has the
 * same key.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.webservice.client.WebServiceClientProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class PropertiesEvaluator {

  private final UnaryOperator<String>  macroExpander;
  private final List<WebServiceClientProperty> runtimeProperties;
  private final Mappings callProperties;
  /**
   * Filled only during construction; getProperties exposes it as a read-only view.
   */
  private final Map<String, Object> properties = new HashMap<>();


  public PropertiesEvaluator(List<WebServiceClientProperty> runtimeProperties,
                              Mappings callProperties,
                              UnaryOperator<String> macroExpander) {
    this.macroExpander = macroExpander;
    this.runtimeProperties = runtimeProperties;
    this.callProperties = callProperties;
    evalProperties();
  }

  Map<String, Object> getProperties() {
    return Collections.unmodifiableMap(properties);
  }

  private void evalProperties() {
    for (WebServiceClientProperty runtimeProperty : runtimeProperties) {
      String expandedValue = macroExpander.apply(runtimeProperty.value());
      properties.put(runtimeProperty.key(), expandedValue);
    }

    for (Mapping callProperty : callProperties) {
      // A mapping whose script yields null is skipped, so it neither adds its key nor replaces a
      // runtime value stored under the same key.
      Optional.ofNullable(executeIvyScript(callProperty.getRightSide())
                      .getResultAs(Object.class))
              .ifPresent(value -> properties.put(callProperty.getLeftSide(), value));
    }
  }

  private static IvyScriptResult executeIvyScript(String expression) {
    // The executor is looked up from the global injector on every script evaluation.
    return DiCore.getGlobalInjector()
            .getInstance(BpmIvyScriptExecutor.class)
            .forScript(new IvyScriptCode(expression))
            .execute();
  }
}
