/*
 * Wraps a database list dialog node. Dialog info is created with the mode "List" and DB info with
 * a false flag, next to a database action info that the base class creates through
 * createActionInfo. updateElement first updates the actions through the superclass. It then writes
 * the DB connection, lot size, out links and output types back with their current values, so their
 * setters apply them to the element.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.ActionInfoDb;
import ch.veltavan.ivy.datawrapper.internal.DbInfo;
import ch.veltavan.ivy.datawrapper.internal.DialogInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperDbDialog extends DataWrapperElementWithAction<NodeElement> implements IDataWrapperWithDialog {
    private IDialogInfo dialogInfo;
    private IDbInfo dbInfo;

    public DataWrapperDbDialog (ZObject _zObject, IIvyProject ivyProject) {
        super (_zObject, ivyProject);
        // These infos are created only after the superclass constructor returns. They are
        // therefore still null while createActionInfo runs.
        this.dialogInfo = new DialogInfo (this, "List");
        this.dbInfo = new DbInfo (this, false);
    }

    @Override
    protected ActionInfo createActionInfo() {
      return new ActionInfoDb(this, false);
    }
    
    @Override
    public IDialogInfo getDialogInfo () {
        return this.dialogInfo;
    }

    public IDbInfo getDbInfo() {
        return this.dbInfo;
    }

    @Override
    public IActionInfoDb getActionInfo() {
        // The cast relies on createActionInfo returning an ActionInfoDb for this class.
        return (IActionInfoDb) super.getActionInfo();
    }

    @Override
    public void updateElement(IProcessConfigurator configurator) {
      super.updateElement(configurator);

      //update database infos
      this.dbInfo.setDBConnection( this.dbInfo.getDBConnection() );
      this.dbInfo.setLotSize( this.dbInfo.getLotSize() );
      
      // update outLinks
      this.dialogInfo.setOutLinks (this.dialogInfo.getOutLinks (), true);
      this.dialogInfo.setOutputTypes( this.dialogInfo.getOutputTypes() );
    }

    @Override
    public void getCompleteInfo (Map<String, String> infoMap) {
        infoMap.put ("DBConnection", this.getDbInfo ().getDBConnection ());
    };

}
