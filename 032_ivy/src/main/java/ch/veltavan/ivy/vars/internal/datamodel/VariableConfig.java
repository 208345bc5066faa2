/*
 * Holds one variables.yaml as a VariableModel and offers it both as text and as variable entries.
 * The model is set by initDefaultModel, by doRefresh when the file is missing, by load from a
 * stream, or by content(String). write stores it back. Text read through content() has its
 * passwords decrypted. Text set through content(String) is encrypted before it replaces the model,
 * and the data model is then marked changed. Every variable accessor below, rootNode included,
 * forwards to model.config(), so the model must be set before any of them is called.
 */
package ch.veltavan.ivy.vars.internal.datamodel;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.restricted.ProjectKey;
import ch.veltavan.ivy.vars.restricted.ProjectVar;
import ch.veltavan.ivy.vars.restricted.ProjectVarNode;
import ch.veltavan.util.crypto.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Optional;

/**
 * The variables of one variables.yaml, held as a {@link VariableModel}.
 */
public class VariableConfig extends AbstractSavableResourceDataModel implements IVariableConfig
{
  public static final YamlFile YAML_FILE = VariableModel.YAML_FILE;

  /**
   * Null until initDefaultModel, doRefresh or load assigns it; the accessors dereference it
   * without a check.
   */
  private VariableModel model;

  VariableConfig(IDataModelStorage storage, VariableConfigManager manager)
  {
    super(storage, manager);
  }

  void initDefaultModel()
  {
    model = VariableModel.empty();
  }

  @Override
  protected void doRefresh() throws ResourceDataModelException
  {
    // A missing file gives an empty model instead of a read error.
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
    model = VariableModel.parse(in);
  }

  @Override
  public String content()
  {
    try
    {
      return model.decryptedContent();
    }
    catch (IOException ex)
    {
      // The IOException is wrapped in the unchecked ResourceDataModelException, because content()
      // declares no checked exceptions.
      throw new ResourceDataModelException("Cannot read variables.yaml", ex);
    }
  }

  @Override
  public void content(String content)
  {
    try
    {
      VariableModel parsed = VariableModel.parse(content);
      // The text is encrypted while it is still a local parse result, so a failed encryption
      // leaves the previous model and its changed state untouched.
      parsed.encrypt();
      model = parsed;
      // Marking the model changed lets the framework know there is unsaved content to write back
      // through write.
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
