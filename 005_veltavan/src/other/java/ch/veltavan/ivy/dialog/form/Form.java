/*
 * Root model of a dialog form that is read from and written to JSON. It carries a schema
 * reference, a config and a top-level list of components. The nested interfaces form a chain of
 * component capabilities: every Component has a cid, VisibleComponent adds visibility,
 * DisabledComponent adds a disabled expression, UpdateComponent adds update-on-change and a
 * listener, and RequiredComponent adds the required flag and its message. JSON output follows the
 * declared property order.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.dialog.form.io.impl.historic.FormVersionIO;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Implementations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonPropertyOrder({"$schema", "id", "config", "components"})
public class Form implements Container {

  public static interface VisibleComponent extends Component {

    FormExpression getVisible();
  }

  public static interface UpdateComponent extends DisabledComponent {

    Boolean getUpdateOnChange();

    FormExpression getListener();
  }

  public static enum LayoutAlignItems {
    START,
    CENTER,
    END
  }

  public static interface DisabledComponent extends VisibleComponent {

    FormExpression getDisabled();
  }

  public static interface RequiredComponent extends UpdateComponent {

    FormExpression getRequired();

    FormExpression getRequiredMessage();
  }

  // Every component is serialized through the "component" JSON filter, and the schema annotation
  // takes its set of concrete types from Components.class.
  @Implementations(Components.class)
  @JsonFilter("component")
  public static interface Component {

    String getCid();
  }

  public static interface CommonComponent extends Component {

    String getId();

    String getLgSpan();

    String getMdSpan();

    Form.LayoutAlignItems getAlignSelf();
  }

  @JsonProperty("$schema")
  public String schema = FormVersionIO.FORM_REF.toRef(FormVersion.LATEST);
  private FormConfig config = new FormConfig();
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
    // Builds a JSON-style string by reflection over all fields, including the full component list.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal forms always have equal hashes.
    return Objects.hash(components, config, schema);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Form other = (Form) obj;
    if (Objects.equals(components, other.components)
            && Objects.equals(config, other.config)
            && Objects.equals(schema, other.schema)) {
      return true;
    }
    return false;
  }
}
