/*
 * Lets the Eclipse adapter mechanism turn an IProcessModelVersion or IProject into its
 * IProjectRichDialogManager by asking the rich dialog manager given at construction for the
 * project data model. Any other source object or requested type yields null, and a lookup failure
 * is logged and also yields null.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Creates an adapter for IProcessModelVersion or IProject objects.
 */
public class ProjectRichDialogManagerAdapterFactory implements IAdapterFactory {

 private final static Logger LOGGER =
            Logger.getClassLogger(ProjectRichDialogManagerAdapterFactory.class);
 
 /**
  * Set once in the constructor and used for every adapter request.
  */
 IRichDialogManager fRdManager;
 
 public ProjectRichDialogManagerAdapterFactory(IRichDialogManager rdManager) {
   fRdManager = rdManager;
 }

 @SuppressWarnings("rawtypes")
 public Object getAdapter(Object srcObject, Class adapterType) {
   // Only the single type listed by getAdapterList is served; any other requested type falls
   // through to null.
   if (IProjectRichDialogManager.class.equals(adapterType)) {
     try {
       if (srcObject instanceof IProcessModelVersion) {
           // The process model version case is checked first, so an object that is both kinds is
           // resolved by version.
           return fRdManager.getProjectDataModelFor(
                   (IProcessModelVersion)srcObject);
       } else if (srcObject instanceof IProject) {
           return fRdManager.getProjectDataModelFor((IProject)srcObject);
       } else {
           return null;
       }
     } catch (ResourceDataModelException ex) {
       // The failure is logged rather than thrown, so the caller only sees a null adapter.
       LOGGER.error("Could not create IProjectRichDialogManager adapter", ex);
       return null;
     }
   }
   return null;
 }

 @SuppressWarnings("rawtypes")
 public Class[] getAdapterList() {
   return new Class[] {IProjectRichDialogManager.class};
 }
}
