/*
 * Application-scoped Variables view backed by the app's Config. Each variable is the property
 * named "Variables." followed by the variable name. get returns "" for unknown names. set and
 * reset return the value held before the call. all() resolves each name from names() one by one.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Meta;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.vars.Variable;
import ch.veltavan.ivy.vars.Variables;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;

public class VariablesImpl implements Variables, IGlobalVariableContext {

  /**
   * Ends with a dot, so getKey("host") gives "Variables.host".
   */
  private static final String VARIABLES = "Variables.";

  protected final IApplication app;
  private final Config config;

  public VariablesImpl(IApplication app) {
    this.app = app;
    config = Config.of(app);
  }

  @Override
  public String get(String name) {
    // A missing property yields an empty string, not null.
    return Optional.ofNullable(config.get(getKey(name)))
            .map(Property::value)
            .orElse("");
  }

  @Override
  public String set(String name, String value) {
    // The variable is read before writing, so the returned value is the previous one, or "" if
    // none existed.
    Variable variable = variable(name);
    config.set(getKey(name), value);
    return variable == null ? "" : variable.value();
  }

  @Override
  public String reset(String name) {
    // Captured before the reset, so the caller gets the value that was in effect until now.
    Variable variable = variable(name);
    config.reset(getKey(name));
    return variable == null ? "" : variable.value();
  }

  @Override
  public Set<String> names() {
    // Prefix matching and stripping ignore case, so "variables.Host" yields "Host". The set drops
    // exact duplicates, but names differing only in case remain separate.
    return config.all(VARIABLES)
            .stream()
            .filter(p -> Strings.CI.startsWith(p.name(), VARIABLES))
            .map(p -> Strings.CI.removeStart(p.name(), VARIABLES))
            .collect(Collectors.toSet());
  }

  @Override
  public Variable variable(String name) {
    // Returns null for an unknown name, unlike get, which returns "".
    return Optional.ofNullable(config.get(getKey(name)))
            .map(VariablesImpl::toVariable)
            .orElse(null);
  }

  @Override
  public List<Variable> all() {
    return names().stream()
            .map(this::variable)
            .collect(Collectors.toList());
  }

  private static Variable toVariable(Property p) {
    Meta meta = p.meta();
    // The case-insensitive strip leaves only the part after the prefix as the variable's name.
    var name = Strings.CI.removeStart(p.name(), VARIABLES);
    // meta must be non-null; the type string is the format's own text.
    return new VariableImpl(name, p.value(), meta.defaultValue(), p.isDefault(), meta.description(),
            meta.format().format(), meta.enumerationValues(), p.source(), p.originSource());
  }

  private String getKey(String key) {
    return VARIABLES + key;
  }

  @Override
  @Deprecated(since = "9.2", forRemoval = true)
  public Set<String> getVariableNames() {
    return names();
  }
}
