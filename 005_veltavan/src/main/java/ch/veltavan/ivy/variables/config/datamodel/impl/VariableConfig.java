/*
 * Savable data model for variables.yaml that forwards every variable operation to the config of
 * its current VariableModel. The model is replaced whole by load, by doRefresh when no file
 * exists, and by content(String); write serializes it. Until one of these runs the model is null,
 * so the provider calls initDefaultModel or refresh right after construction.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.variables.config.datamodel.IVariableConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.util.crypto.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Optional;

/**
 * The savable data model of a project's variables.yaml configuration.
 */
public class VariableConfig extends AbstractSavableResourceDataModel implements IVariableConfig
{
  public static final YamlFile YAML_FILE = VariableModel.YAML_FILE;

  private static final Logger LOGGER = Logger.getPackageLogger(VariableConfig.class);

  private VariableModel model;

  public VariableConfig(IDataModelStorage storage, ProjectVariableProvider provider)
  {
    // The provider's manager is cast to VariableConfigManager for the superclass.
    super(storage, (VariableConfigManager) provider.getProvider());
  }

  void initDefaultModel()
  {
    // Reads the bundled empty-variables.yaml next to this class. A failure is only logged, and the
    // model keeps its previous value.
    try (var stream = VariableConfig.class.getResourceAsStream("empty-variables.yaml"))
    {
      load(stream);
    }
    catch (Exception ex)
    {
      LOGGER.info("Counldn't load default variables.yaml content.", ex);
    }
  }
  @Override
  public void doRefresh() throws ResourceDataModelException
  {
    // A missing file gives an empty model instead of a read failure; otherwise the superclass
    // refresh runs.
    if (!getStorage().exists())
    {
      model = VariableModel.empty();
      return;
    }
    super.doRefresh();
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // Each load replaces the model, so earlier unsaved variable edits are dropped.
    model = VariableModel.parse(in);
  }

  @Override
  public String content()
  {
    try
    {
      // Decryption failures are rethrown as an unchecked ResourceDataModelException.
      return model.decryptedContent();
    }
    catch (IOException ex)
    {
      throw new ResourceDataModelException("Cannot read variables.yaml", ex);
    }
  }

  @Override
  public void content(String content)
  {
    try
    {
      // The order is parse, then encrypt, then mark changed. If encryption fails, model is kept and
      // the failure is thrown.
      VariableModel parsed = VariableModel.parse(content);
      parsed.encrypt();
      model = parsed;
      // Marks the model changed so that a later save writes the new content.
      setChanged(this);
    }
    catch (CryptoUtil.EncryptionFailedException ex)
    {
      throw new ResourceDataModelException("Cannot encrypt passwords", ex);
    }
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    model.write(out);
  }

  @Override
  public List<ProjectVar> variables()
  {
    return model.config().variables();
  }

  @Override
  public List<ProjectKey> keys()
  {
    return model.config().keys();
  }

  @Override
  public ProjectVarNode rootNode()
  {
    return model.config().rootNode();
  }

  @Override
  public Optional<ProjectVar> find(String fullname)
  {
    return model.config().find(fullname);
  }

  @Override
  public void add(ProjectVar variable)
  {
    // Unlike content(String), these forwarded operations do not call setChanged themselves.
    model.config().add(variable);
  }

  @Override
  public boolean remove(String fullname)
  {
    return model.config().remove(fullname);
  }

  @Override
  public void remove(ProjectVar variable)
  {
    model.config().remove(variable);
  }

  @Override
  public void update(ProjectVar variable)
  {
    model.config().update(variable);
  }
}
