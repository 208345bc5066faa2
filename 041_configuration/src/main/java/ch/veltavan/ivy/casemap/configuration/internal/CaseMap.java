/*
 * Holds a case map's JSON as text, reads and writes it as UTF-8, and exposes it parsed as a
 * CaseMapModel. If nothing was loaded, getRaw builds default JSON from a new model named after the
 * storage path. setModel stores the new JSON and reports a change only when the model differs.
 */
package ch.veltavan.ivy.casemap.configuration.internal;

import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class CaseMap extends AbstractSavableResourceDataModel implements ICaseMap
{
  private String model;

  public CaseMap(CaseMapRdmManager manager, IDataModelStorage storage)
  {
    super(storage, manager);
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    this.model = new String(in.readAllBytes(), StandardCharsets.UTF_8); 
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    out.write(getRaw().getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public CaseMapFilename getFilename()
  {
    return CaseMapFilename.fromPath(getStorage().getProjectRelativePath());
  }

  @Override
  public String getRaw()
  {
    if (model == null)
    {
      // The default is built once and kept, so later calls return the same text; it needs a valid
      // storage path through getFilename.
      model = createDefaultContent();
    }
    return model;
  }

  @Override
  public CaseMapModel getModel()
  {
    // The JSON is parsed on each call, so edits to the returned model are kept only once passed to
    // setModel.
    return CaseMapModel.fromJson(getRaw());
  }

  @Override
  public void setModel(CaseMapModel mdl)
  {
    // Updates to an immutable map are dropped silently.
    if (isImmutable())
    {
      return;
    }
    // An update equal to the currently parsed model leaves the map unchanged and unmarked.
    if (!Objects.equals(getModel(), mdl))
    {
      var raw = mdl.toJson();
      this.model = raw;
      setChanged(this);
    }
  }
  
  private String createDefaultContent()
  {
    return new CaseMapModel(getFilename()).toJson();
  }
}
