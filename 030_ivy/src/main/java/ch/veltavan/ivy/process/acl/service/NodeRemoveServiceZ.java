/*
 * Deletes a node from the process by running a delete-fields command on the node's legacy field.
 * The facade comes from the process given at construction. Unlike connector removal in
 * ConnectionServiceZ, the node's neighbours get no update call afterwards.
 */
package ch.veltavan.ivy.process.acl.service;

import ch.veltavan.ivy.components.ZFDeleteFieldsCommand;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.service.NodeRemoveService;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

public class NodeRemoveServiceZ implements NodeRemoveService {

    private ProcessZ process;

    public NodeRemoveServiceZ(ProcessZ process) {
        this.process = process;
    }

    @Override
    public void element(NodeElement element) {
        ZObject zObject = LegacyAPI.of(element).getZObject();
        // Uses the facade of the process given at construction, not one looked up from the element
        // itself.
        new ZFDeleteFieldsCommand(zObject.getField(), process.internal().getZFacade()).execute();
    }

}
