/*
 * Root of a dialog form, holding the schema reference, a FormConfig and the top-level component
 * list. Form is itself a Container, so ComponentTraverser searches and cid collection start here.
 * The nested interfaces stack capabilities: Component needs only a cid, CommonComponent adds id,
 * spans and alignment, and the chain VisibleComponent, DisabledComponent, UpdateComponent,
 * RequiredComponent each adds expressions to the one before. Equality and hashing cover exactly
 * components, config and schema.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Implementations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonPropertyOrder({ "$schema", "id", "config", "components"})
public class Form implements Container {

  // Schema generation takes the allowed implementations from Components. The JsonFilter id means a
  // Jackson writer must have a filter named "component" configured, or serializing a component
  // fails.
  @Implementations(Components.class)
  @JsonFilter("component")
  public static interface Component {
    String getCid();
  }

  public static interface CommonComponent extends Component {
    String getId();
    String getLgSpan();
    String getMdSpan();
    LayoutAlignItems getAlignSelf();
  }
  
  public static interface VisibleComponent extends Component {
    FormExpression getVisible();
  }

  public static interface DisabledComponent extends VisibleComponent {
    FormExpression getDisabled();
  }

  public static interface UpdateComponent extends DisabledComponent {
    Boolean getUpdateOnChange();
    FormExpression getListener();
  }

  public static interface RequiredComponent extends UpdateComponent {
    FormExpression getRequired();
    FormExpression getRequiredMessage();
  }

  public static enum LayoutAlignItems {
    START,
    CENTER,
    END
  }

  @JsonProperty("$schema")
  public String schema = JsonSchemaRef.toRef(FormVersion.LATEST, new Resource("form.json"));

  private FormConfig config = new FormConfig();
  // Starts empty and mutable, so callers can add components directly through getComponents.
  private List<Component> components = new ArrayList<>();

  public FormConfig getConfig() {
    return config;
  }

  public void setConfig(FormConfig config) {
    this.config = config;
  }

  @Override
  public List<Component> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Component> components) {
    this.components = components;
  }

  @Override
  public String toString() {
    // Builds the string by reflection, so it picks up every field without needing an update here.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

  @Override
  public int hashCode() {
    return Objects.hash(components, config, schema);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Form other = (Form) obj;
    // Lists compare element by element in order, so the same components in another order make
    // forms unequal.
    if (Objects.equals(components, other.components) && Objects.equals(config, other.config)
            && Objects.equals(schema, other.schema))
      return true;
    return false;
  }
}
