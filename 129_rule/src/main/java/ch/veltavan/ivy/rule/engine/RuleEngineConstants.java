/*
 * Shared names for the rules folder and the rules variable, plus the id, name and texts of the
 * rule engine libraries classpath container.
 */
package ch.veltavan.ivy.rule.engine;

public interface RuleEngineConstants
{

  String RULES_FOLDER_NAME = "rules";
  String RULE_VARIABLE_NAME = "rules";
  
  String RULE_ENGINE_LIBS_PLUGIN_ID = "ch.veltavan.ivy.rule.engine.libs";
  String CLASSPATH_CONTAINER_NAME = "RULE_ENGINE_CONTAINER";
  String CLASSPATH_CONTAINER_DESCRIPTION = "Rule Engine Libraries";
  String CLASSPATH_CONTAINER_MESSAGE = "Rule Engine Libraries contains all libraries necessary to execute your rules.";

}
