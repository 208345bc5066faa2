/*
 * Workflow start element for a web service process. It wraps a handle to persisted start element
 * data and exposes that data's signature. The constructor is private, so instances are created
 * only through the provider returned by factory.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;
import ch.veltavan.ivy.workflow.internal.data.WebServiceProcStartElementData;
import ch.veltavan.ivy.workflow.internal.element.AbstractStartElement;

class WebServiceProcessStartElement
        extends AbstractStartElement<WebServiceProcStartElementData>
        implements IWebServiceProcessStartElement
{
    public static IPersistentClientObjectProvider<WebServiceProcStartElementData, WebServiceProcessStartElement> factory(WorkflowManager workflowManager) {
        // The returned provider captures the manager and builds a new element for each data handle
        // it receives.
        return dataHandle -> new WebServiceProcessStartElement(workflowManager, dataHandle);
    }

    private WebServiceProcessStartElement(WorkflowManager workflowManager, IPersistentObjectHandle<WebServiceProcStartElementData> dataHandle)
    {
        super(workflowManager, WebServiceProcStartElementData.class, dataHandle);
    }

    @PermissionCheck("NOTHING")
    @Override
    public String getSignature() throws PersistencyException
    {
        // The cast narrows the data returned by getData to the web service start data type so its
        // signature can be read.
        return ((WebServiceProcStartElementData)getData()).getSignature();
    }
}
