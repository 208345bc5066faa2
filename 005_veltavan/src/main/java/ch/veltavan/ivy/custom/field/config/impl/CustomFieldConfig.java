/*
 * Keeps a project's custom field configuration as a YAML document and exposes its task, case and
 * start entry lists. Loading parses YAML into a root node, wraps it in a YamlDoc under the
 * CustomFields key, and has CustomFieldConfigModel read the three lists from it; yaml and config
 * are replaced together on each load. Writing stamps the latest schema version onto that root node
 * and then serializes it. A freshly created model starts from the bundled empty-custom-fields.yaml
 * resource rather than from storage.
 */
package ch.veltavan.ivy.custom.field.config.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigMetas;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModel;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.yaml.snakeyaml.nodes.Node;

public class CustomFieldConfig extends AbstractResourceDataModel implements ICustomFieldConfig {

  private static final YamlFile FIELDS_YAML = YamlFile.APP.addSub("custom-fields.json");

  private CustomFieldConfigModel config;
  private YamlDoc yaml;

  public CustomFieldConfig(IDataModelStorage storage, ProjectCustomFieldConfig project) {
    // The cast requires the project's provider to be a CustomFieldConfigManager; any other
    // provider fails here with a ClassCastException.
    super(storage, (CustomFieldConfigManager) project.getProvider());
  }

  /**
   * Parses the template that sits next to this class; a read failure is rethrown as
   * ResourceDataModelException, which SneakyThrows lets escape without a throws clause.
   */
  @SneakyThrows
  public void initDefaultModel() {
    try (InputStream is = CustomFieldConfig.class.getResourceAsStream("empty-custom-fields.yaml")) {
      load(is);
    } catch (IOException ex) {
      throw new ResourceDataModelException("Could not load empty-custom-fields.yaml", ex);
    }
  }

  @Override
  public void save() {
    super.save();
  }

  @Override
  public void doRefresh() {
    // With no stored file, the model is built from a null root instead of reading storage, so yaml
    // and config are still assigned.
    if (!getStorage().exists()) {
      loadRootNode(null);
      return;
    }
    super.doRefresh();
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException {
    var rootNode = new YamlParser().parseDoc(in);
    loadRootNode(rootNode);
  }

  private void loadRootNode(Node rootNode) {
    // Both fields are set from the same root, so the entry lists and the document that write()
    // serializes stay in step.
    yaml = YamlDoc.forRoot(rootNode, CustomFieldConfigModel.CUSTOM_FIELDS);
    config = CustomFieldConfigModel.forYaml(yaml);
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException {
    // Before any load there is no document, and nothing is written to the stream.
    if (yaml == null) {
      return;
    }
    var node = yaml.root;
    // The latest schema version is stamped onto the root before serializing, so saved output
    // carries it.
    new YamlSchema(node, FIELDS_YAML).writeLatestVersion();
    new YamlWriter().serialize(node, out);
  }

  @Override
  public ICustomFieldConfigMetas tasks() {
    return config.tasks();
  }

  @Override
  public ICustomFieldConfigMetas cases() {
    return config.cases();
  }

  @Override
  public ICustomFieldConfigMetas starts() {
    return config.starts();
  }

  @Override
  public ICustomFieldConfigMetas metas(Kind kind) {
    ICustomFieldConfigMetas metas;
    // Each kind maps to one of the three entry lists; any other kind raises
    // IllegalArgumentException.
    switch (kind) {
      case TASKS:
        metas = tasks();
        break;
      case CASES:
        metas = cases();
        break;
      case STARTS:
        metas = starts();
        break;
      default:
        throw new IllegalArgumentException("Unkown kind " + kind);
    }
    return metas;
  }

  @Override
  public boolean contains(Kind kind, String customFieldName) {
    return metas(kind).contains(customFieldName);
  }

  @Override
  public boolean hasChanged() {
    // True once any of the three lists has had an update or remove since the current model was
    // read.
    return config.hasChanged();
  }
}
