/*
 * Declares callbacks for when an application, a process model or a process model version is being
 * created; each receives the persistent transaction in use together with the new object and may
 * throw PersistencyException.
 */
package ch.veltavan.ivy.application;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;

public interface IApplicationConfigurationExtension 
{
    public void creatingApplication(IPersistentTransaction transaction, IApplication application) throws PersistencyException;
    public void creatingProcessModel(IPersistentTransaction transaction, IProcessModel processModel)throws PersistencyException;
    public void creatingProcessModelVersion(IPersistentTransaction transaction, IProcessModelVersion processModelVersion)throws PersistencyException;    
}
