/*
 * Wraps the exit element of a user dialog. updateElement sets the element's own type and makes
 * sure it has a GUID. No complete info entries are added.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogExit;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.GuidUtil;

import java.util.Map;

public class DataWrapperRichDialogEnd extends DataWrapperNode<RichDialogExit> {

    public DataWrapperRichDialogEnd(ZObject _zObject, IIvyProject ivyProject) {
        super(_zObject, ivyProject);
    }

    @Override
    public void updateElement(IProcessConfigurator configurator) {
        DatawrapperHelper.setOwnType(this.getZObject(), this.getZFacade(), this.getDefaultTypeName());
        INameInfoExtended info = this.getNameInfoExtended ();
        // A null or empty GUID gets a newly generated id, while an existing one is kept. Repeated
        // updates therefore leave the GUID unchanged once it is set.
        if (info.getGuid () == null || info.getGuid ().length () == 0) {
            info.setGuid (GuidUtil.generateID ());
        }
    }

    @Override
    public void getCompleteInfo(Map<String, String> infoMap) {
    }

}
