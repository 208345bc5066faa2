/*
 * Wraps a generated WsProperty model and reports edits to the owning WebServiceConfigs. Reads pass
 * straight through to the model. setValue writes to the model and then calls setChanged on the
 * config, and it skips both steps when the value is unchanged. Equality, hashing and toString are
 * based on the model's content, not on the config reference.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceProperty;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsProperty;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class WebServiceProperty implements IWebServiceProperty
{
  private final WebServiceConfigs wsConfig;
  private final WsProperty model;
  
  public WebServiceProperty(WebServiceConfigs config, WsProperty model)
  {
    wsConfig = config;
    this.model = model;
  }

  @Override
  public String getName()
  {
    return model.getName();
  }

  @Override
  public String getValue()
  {
    return model.getValue();
  }

  @Override
  public void setValue(String value)
  {
    // A null value is rejected before any comparison. Setting the same value again returns early,
    // so the config is not marked as changed.
    API.checkParameterNotNull(value, "value");
    if (Objects.equals(model.getValue(), value))
    {
      return;
    }
    model.setValue(value);
    // Runs after the model is updated, so the config is notified only once the new value is
    // already stored.
    wsConfig.setChanged(this);
  }

  @Override
  public boolean isPassword()
  {
    return model.isPassword();
  }
  
  public WsProperty getModel()
  {
    return model;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    // Uses an exact class comparison, so a subclass instance never equals a plain
    // WebServiceProperty.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    WebServiceProperty other = (WebServiceProperty) obj;
    // Two wrappers are equal when their models agree on name, value and password flag, even if
    // they belong to different configs.
    return new EqualsBuilder()
      .append(model.getName(), other.model.getName())
      .append(model.getValue(), other.model.getValue())
      .append(model.isPassword(), other.model.isPassword())
      .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(3, 17)
            .append(model.getName())
            .append(model.getValue())
            .append(model.isPassword())
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // Reflects over the wrapped model's fields in JSON style rather than over this wrapper, so the
    // config reference does not appear in the output.
    return ToStringBuilder.reflectionToString(model, ToStringStyle.JSON_STYLE);
  }

}
