package ch.veltavan.ivy.datawrapper.util;

import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.impl.CmPropertyStringAdapter;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.DataWrapperDbDialog;
import ch.veltavan.ivy.datawrapper.DataWrapperDialog;
import ch.veltavan.ivy.datawrapper.DataWrapperEndPage;
import ch.veltavan.ivy.datawrapper.DataWrapperFactory;
import ch.veltavan.ivy.datawrapper.DataWrapperTaskSwitch;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IDialogSimpleInfo;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A helper class to get dialog information (data class, links)
 * from content objects (especially to evaluate them).
 */
public class ContentObjectDialogInfoHelper {

    private static final Logger LOGGER =
            Logger.getPackageLogger(ContentObjectDialogInfoHelper.class);

    private IContentObject fContentObject;
    private IIvyProject fProject;
    private ZObject fZObject;
    private IContentObject fPageContentObject;

    /**
     * Creates a new instance.
     * @param co
     */
    public ContentObjectDialogInfoHelper(IContentObject co) {
        fContentObject = co;
        // Order matters: the project must be known before the zobject lookup, which searches the
        // project's zobject tree.
        fProject = getProjectFromContentObject();
        fZObject = getZObjectInternal();
        // Runs last; it only needs fContentObject.
        initializePageContentObject();
    }

    /**
     * Returns the zobject that corresponds to this content value object. (internal method 
     * which does the lookup in the zobject tree)
     * @return the zobject, null if no zobject could be found
     */
    private ZObject getZObjectInternal() {
      // Walks up from this content object through its parents. The first one whose first value has
      // a non-blank page pid decides the result, even if findNode returns null for that pid.
      IContentObject co = fContentObject;
      try {
        while (co != null) {
          List<IContentObjectValue> vals = co.getValues();
          // Only the first value is read. Objects with no values or an empty property string pass
          // the search on to their parent.
          if (vals.size() > 0) {
            String firstValuePropString = vals.get(0).getPropertyString();
            if ((firstValuePropString != null) && (firstValuePropString.length() > 0)) {
              CmPropertyStringAdapter props =
                      new CmPropertyStringAdapter(vals.get(0).getPropertyString());
              String pid = props.getPagePid();
              if ((pid != null) && (pid.trim().length() > 0)) {
                return PathUtil.findNode(fProject.getZFacade(), pid);
              }
            }
          }
          co = co.getParent();
        }
      } catch (Exception ex) {
        LOGGER.error("Could not get zobject of co ''{0}''", ex, fContentObject);
      }
      return null;
    }

    /**
     * Get variable representing current inputvariable.
     * @return Variable[]
     * @throws ResourceDataModelException
     */
    public Variable[] getInputVariables() throws ResourceDataModelException {
        Variable inVariable = null;
        // Only these four wrapper kinds supply dialog info. Without a zobject, with another
        // wrapper kind, or with null dialog info, the project's default data class is used under
        // the standard 'in' name.
        if (fZObject != null) {
            DataWrapper<?> dw = null;
            dw = DataWrapperFactory.createDataWrapper(fZObject, fProject);
            IDialogSimpleInfo dialogInfo = null;
            if (dw instanceof DataWrapperDialog) {
                dialogInfo = ((DataWrapperDialog) dw).getDialogInfo();
            } else if (dw instanceof DataWrapperEndPage) {
                dialogInfo = ((DataWrapperEndPage) dw).getDialogInfo();
            } else if (dw instanceof DataWrapperDbDialog) {
                dialogInfo = ((DataWrapperDbDialog) dw).getDialogInfo();
            } else if (dw instanceof DataWrapperTaskSwitch) {
                dialogInfo = ((DataWrapperTaskSwitch) dw).getDialogInfo();
            }
            if (dialogInfo != null) {
                inVariable = new Variable(dialogInfo.getInObjectName(),
                        dialogInfo.getInObjectType());
            }
        }
        if (inVariable == null) {
            // fallback to default
            inVariable = new Variable(IvyScriptProcessVariables.IN.getVariableName(),
                                      fProject.getDefaultDataClassType());
        }
        // The CMS help context is set on both the dialog variable and the fallback.
        inVariable.setHelpContext(IvyScriptProcessVariableHelp.HelpContext.CMS);
        return new Variable[] { inVariable };
    }

    /**
     * Get variable representing all ivy environment variables.
     * @return Variable[]
     */
    public Variable[] getEnvironmentVariables() {
        List<Variable> variables = new ArrayList<Variable>();
        // DataWrapperUtils fills the list; the result is a new array of whatever it added.
        DataWrapperUtils.addIvyVariable(variables, fProject, fZObject);
        return variables.toArray(new Variable[variables.size()]);
    }

    /**
     * Determines project from content object
     * @return IIvyProject
     */
    private IIvyProject getProjectFromContentObject() {
        // determine project to evaluate
        try {
            return IvyProjectNavigationUtil.getIvyProject(fContentObject.getContentManagementSystem()
                                                              .getProcessModelVersion());
        } catch (PersistencyException ex) {
            // On failure the project stays null for the rest of the helper's life.
            LOGGER.error("Could not get project from content object");
        }
        return null;
    }

    /**
     * Get all available out links
     * @return String[]
     */
    public String[] getOutLinks() {
        // Empty rather than null when there is no zobject or the wrapper is neither a dialog nor a
        // DB dialog.
        String[] outLinks = new String[0];
        if (fZObject != null) {
            DataWrapper<?> dw = null;
            dw = DataWrapperFactory.createDataWrapper(fZObject, fProject);
            if (dw instanceof DataWrapperDialog) {
                outLinks = ((DataWrapperDialog) dw).getDialogInfo().getOutLinks();
            } else if (dw instanceof DataWrapperDbDialog) {
                outLinks = ((DataWrapperDbDialog) dw).getDialogInfo().getOutLinks();
            }
        }
        return outLinks;
    }

    /**
     * Returns all start-links available for the current process
     * @return array of PID/URL
     */
    public String[] getProcessStartLinks() throws PersistencyException {
        // Takes the request paths of every start element in the project's workflow process model
        // version, in the order returned.
        List<String> startLinks = new ArrayList<String>();

        // start-able processes
        for (IStartElement startElement : fProject.getWorkflowProcessModelVersion()
                .getStartElements()) {
            startLinks.add(startElement.getUserFriendlyRequestPath());
        }
        return startLinks.toArray(new String[startLinks.size()]);
    }

    /**
     * Get web content directory of related project
     * @return File
     */
    public File getWebContentDirectory() {
        // Placed under the project's file-system location; mkdirs creates it on first call and
        // leaves an existing directory as is.
        File webContentDirectory = new File(fProject.getProject().getLocation().toFile(),
                "webContent");
        webContentDirectory.mkdirs();
        return webContentDirectory;
    }

    /**
     * Returns zobject instance reflecting the current value obj
     * 
     * @return ZObject
     */
    public ZObject getZObject() {
        return fZObject;
    }

    /**
     * Returns the page content object.
     * @return the page co. <code>null</code> if the internal content object does not belong to a Ivy page
     */
    public IContentObject getPageContentObject() {
      return fPageContentObject;
    }

   /**
    * Initializes the page content object of the internal content object.
    */
    private void initializePageContentObject() {
      //get the parent until you find a page
      IContentObject co = fContentObject;
      try {
        while (co != null) {
          if (CoType.PAGE.matches(co.getContentObjectType())) {
            break;
          }
          co = co.getParent();
        }
      } catch (PersistencyException ex) {
        LOGGER.error("Could not get parent page object of ''{0}''", ex, fContentObject);
      }
      fPageContentObject = co;
    }
    
    /** @return <code>true</code> if this content object represents a ZObject inside an Ivy process page */
    public boolean isInsideProcessPage() {
      if (fZObject != null) {
        //check if folder is pages inside an Ivy process page
        ZClass clazz = fZObject.getZClass();
        // Page, DB page and end-request classes are compared by identity with the shared
        // ClassFinderAssistant classes. Task switches are recognized by the assistant itself.
        if ((clazz == ClassFinderAssistant.getInstance().pageZClass) ||
            (clazz == ClassFinderAssistant.getInstance().dbPageZClass) ||
            (clazz == ClassFinderAssistant.getInstance().endRequestZClass) ||
            ClassFinderAssistant.getInstance().isTaskSwitch(fZObject)) {
          return true;
        }
      }
      return false;
    }
    
    public IIvyProject getIvyProject() {
      return fProject;
    }
    
    public IContentObject getContentObject() {
      return fContentObject;
    }
}
