/*
 * Wraps a rich dialog UI synchronization element. An update sets its own type, inscribes outgoing
 * arcs and assigns a guid only when the current one is blank. A paste sets the type and always
 * replaces the guid, so the copy does not keep the source element's guid. The summary map gets no
 * entries.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.dialog.rich.RichDialogUiSynchronization;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.GuidUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DataWrapperRichDialogUiSync extends DataWrapperNode<RichDialogUiSynchronization> {

  public DataWrapperRichDialogUiSync(ZObject zObject, IIvyProject ivyProject) {
    super(zObject, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
    DatawrapperHelper.inscribeOutArcs(getZObject(), getZFacade());

    INameInfoExtended info = getNameInfoExtended();
    // isBlank treats null, empty and whitespace-only guids the same, so a guid of " " is replaced
    // as well.
    if (StringUtils.isBlank(info.getGuid())) {
      info.setGuid(GuidUtil.generateID());
    }
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields) {
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
    getNameInfoExtended().setGuid(GuidUtil.generateID());
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {

  }

}
