/*
 * Backs a global variable with one application configuration entry whose key is "Variables." plus
 * the variable name. Reads go through Config.of(app).get and writes through set or reset, and each
 * read result is turned back into a new GlobalVariable by the static toGlobalVariable, which
 * strips the prefix again. The environment arguments of the environment methods are not used, so
 * all of them work on that single key. Equality and hashing use name, value, description and the
 * application's name.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.application.restricted.IDefaultGlobalVariable;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GlobalVariable implements IDefaultGlobalVariable
{
  public static final String VAR_PREFIX = "Variables.";

  private IApplication app;
  private String name;
  private String value;
  private String description;

  private GlobalVariable(IApplication application, String name, String value, String description)
  {
    this.app = application;
    this.name = name;
    this.value = value;
    this.description = description;
  }

  @Override
  public long getId()
  {
    return -1;
  }

  @Override
  public String getDescription()
  {
    return description;
  }

  @Override
  public String getValue()
  {
    return value;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public IGlobalVariable createEnvironmentConfiguration(String environment, String description, String value)
  {
    // Ignores environment and description: stores the value under the variable's key, then reads
    // the entry back so the result carries the stored description; null if nothing is found.
    Config.of(app).set(getVariablesKey(name), value);
    return toGlobalVariable (Config.of(app).get(getVariablesKey(name)));
  }

  @Override
  public void deleteEnvirommentConfiguration(String environment)
  {
    Config.of(app).reset(getVariablesKey(name));
  }

  @Override
  public IGlobalVariable findEnvironmentConfiguration(String environment)
  {
    return toGlobalVariable(Config.of(app).get(getVariablesKey(name)));
  }

  /**
   * Always returns an empty map.
   */
  @Override
  public Map<String, IGlobalVariable> getEnvironmentConfigurations()
  {
    return Map.of();
  }

  @Override
  public void setDescription(String description)
  {
    //property description can not changed
  }

  @Override
  public void setName(String name)
  {
    // Moves the entry: resets the old key first, then writes this object's value under the new
    // one.
    Config.of(app).reset(getVariablesKey(this.name));
    Config.of(app).set(getVariablesKey(name), value);
  }

  @Override
  public void setValue(String value)
  {
    Config.of(app).set(getVariablesKey(name), value);
  }

  @Override
  public IGlobalVariable getDefaultGlobalVariable()
  {
    return toGlobalVariable(Config.of(app).get(getVariablesKey(name)));
  }

  private GlobalVariable toGlobalVariable(Property property)
  {
    return GlobalVariable.toGlobalVariable(app, property);
  }

  public static GlobalVariable toGlobalVariable(IApplication app, Property property)
  {
    // No property, no variable: a missing entry yields null.
    if (property == null)
    {
      return null;
    }
    // The prefix is removed ignoring case, so "Variables.timeout" and "variables.timeout" both
    // give the name "timeout".
    return new GlobalVariable(app,
            StringUtils.removeStartIgnoreCase(property.name(), VAR_PREFIX),
            property.value(),
            property.meta().description());
  }

  public static String getVariablesKey(String name)
  {
    return VAR_PREFIX + name;
  }

  @Override
  public int hashCode()
  {
    // Hashes the application's name, not the application object, matching equals.
    return new HashCodeBuilder(31, 3).append(name).append(value).append(description)
            .append(app.getName()).toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    if (!(obj instanceof GlobalVariable))
    {
      return false;
    }
    GlobalVariable otherObj = (GlobalVariable) obj;
    return new EqualsBuilder().append(name, otherObj.name).append(value, otherObj.value).append(description, otherObj.description)
            .append(app.getName(), otherObj.app.getName()).isEquals();
  }
}
