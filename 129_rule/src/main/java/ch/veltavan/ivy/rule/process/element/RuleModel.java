/*
 * Mutable holder for the two settings of a rule activity: the rule namespace and the data object
 * expression. Static helpers convert it to and from a string map or a UserConfig, keyed by the
 * constants in Key.
 */
package ch.veltavan.ivy.rule.process.element;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;

import java.util.Map;

public class RuleModel {
  public String namespace = "";
  public String dataObject = "";

  public static RuleModel load(UserConfig config) {
    return load(config.configs());
  }

  public static RuleModel load(Map<String, String> configs) {
    // An empty map yields a model with both fields set to empty strings. A non-empty map that
    // lacks a key leaves that field null.
    if (configs.isEmpty()) {
      return new RuleModel();
    }
    return new RuleModel(configs.get(Key.NAMESPACE), configs.get(Key.DATA_OBJECT));
  }

  public static UserConfig store(RuleModel model) {
    // Map.of rejects null values, so storing a model with a null field throws.
    var map = Map.of(Key.NAMESPACE, model.namespace, Key.DATA_OBJECT, model.dataObject);
    return new UserConfig(map);
  }

  public RuleModel() {
  }

  public RuleModel(String namespace, String dataObject) {
    this.namespace = namespace;
    this.dataObject = dataObject;
  }

  public String readNamespace() {
    return namespace;
  }

  public RuleModel writeNamespace(String ns) {
    this.namespace = ns;
    store(this);
    return this;
  }

  public IvyScriptExpression readDataObject() {
    return new IvyScriptExpression(this.dataObject);
  }

  public RuleModel writeDataObject(IvyScriptExpression dataObj) {
    this.dataObject = dataObj.getRawExpression();
    store(this);
    return this;
  }

  public static interface Key {
    public static final String NAMESPACE = "namespace";
    public static final String DATA_OBJECT = "dataObject";
  }
}
