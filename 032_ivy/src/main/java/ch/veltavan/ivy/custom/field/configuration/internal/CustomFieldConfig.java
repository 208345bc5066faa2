/*
 * Holds one project's custom fields configuration as a parsed YAML document plus a model of task,
 * case and start metas read from that document. load parses a stream, and doRefresh passes a null
 * root when no file is stored; both rebuild the document and the model together in loadRootNode.
 * write stamps the latest schema version onto the root and serializes it. The meta accessors
 * delegate to the model, and its change flags drive hasChanged.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigMetas;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModel;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.yaml.snakeyaml.nodes.Node;

public class CustomFieldConfig extends AbstractResourceDataModel implements ICustomFieldConfig
{
  /**
   * Schema file id used only by write; it names the same "custom-fields.json" sub-file that the
   * schema contributor registers.
   */
  private static final YamlFile FIELDS_YAML = YamlFile.APP.addSub("custom-fields.json");
  private CustomFieldConfigModel config;
  /**
   * Set together with config in loadRootNode; write serializes its root and writes nothing while
   * it is still null.
   */
  private YamlDoc yaml;

  public CustomFieldConfig(IDataModelStorage storage, ProjectCustomFieldConfig project)
  {
    super(storage, (CustomFieldConfigManager) project.getProvider());
  }
  
  /**
   * Loads the bundled empty-custom-fields.yaml resource that sits next to this class, giving an
   * empty model; an IOException is rethrown as a ResourceDataModelException.
   */
  public void initDefaultModel()
  {
    try (InputStream empty = CustomFieldConfig.class.getResourceAsStream("empty-custom-fields.yaml"))
    {
      this.load(empty);
    }
    catch(IOException ex)
    {
      throw new ResourceDataModelException("Could not load empty-custom-fields.yaml", ex);
    }
  }

  @Override
  public void save()
  {
    super.save();
  }
  
  @Override
  public void doRefresh()
  {
    // Without a stored file, YamlDoc.forRoot gets a null root instead of the missing storage being
    // parsed, so the model is still rebuilt on refresh.
    if (!getStorage().exists())
    {
      loadRootNode(null);
      return;
    }
    super.doRefresh();
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    YamlParser yamlParser= new YamlParser();
    var root = yamlParser.parseDoc(in);
    loadRootNode(root);
  }

  private void loadRootNode(Node rootNode)
  {
    // The root is wrapped under the CustomFields key first, because the model is read from this
    // document; swapping the two lines would build config from the old yaml.
    yaml = YamlDoc.forRoot(rootNode, CustomFieldConfigModel.CUSTOM_FIELDS);
    config = CustomFieldConfigModel.forYaml(yaml);
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    // Nothing is written until a load or refresh has set yaml.
    if (yaml == null)
    {
      return;
    }
    Node node = yaml.root;
    // Marks the root with the latest version of the custom-fields.json schema before it is
    // serialized.
    new YamlSchema(node, FIELDS_YAML).writeLatestVersion();
    new YamlWriter().serialize(node, out);
  }

  @Override
  public ICustomFieldConfigMetas tasks()
  {
    return config.tasks();
  }

  @Override
  public ICustomFieldConfigMetas cases()
  {
    return config.cases();
  }

  @Override
  public ICustomFieldConfigMetas starts()
  {
    return config.starts();
  }

  @Override
  public ICustomFieldConfigMetas metas(Kind kind)
  {
    // Maps each Kind to its accessor; a null kind throws NullPointerException at the switch before
    // default is reached.
    switch(kind)
    {
      case TASKS: return tasks();
      case CASES: return cases();
      case STARTS: return starts();
      default: throw new IllegalArgumentException("Unkown kind " + kind);
    }
  }

  @Override
  public boolean contains(Kind kind, String customFieldName)
  {
    return metas(kind).contains(customFieldName);
  }
  
  @Override
  public boolean hasChanged()
  {
    // True once any of the three metas has had an update or remove call since the model was last
    // built.
    return config.hasChanged();
  }

}
