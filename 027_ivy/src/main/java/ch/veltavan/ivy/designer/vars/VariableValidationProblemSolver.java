/*
 * Quick-fix resolution that encrypts a single project variable named by a marker and writes the
 * variable data model back to storage. A marker qualifies only when its variableQuickFix attribute
 * equals "encrypt". The static canSolveMarker check is also used by VariableEncrypt, so the quick
 * fix and the command accept exactly the same markers.
 */
package ch.veltavan.ivy.designer.vars;

import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.designer.configuration.DesignerConfigurationPlugin;
import ch.veltavan.ivy.designer.ide.restricted.IvyWorkspaceMarkerResolution;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.datamodel.IVariableConfigManager;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class VariableValidationProblemSolver extends IvyWorkspaceMarkerResolution
{

 private static final Logger LOGGER = Logger.getLogger(VariableValidationProblemSolver.class);
 /**
  * Created once when the class loads and returned by every instance.
  */
 private static final Image LIBRARY = DesignerConfigurationPlugin.Icons.LIBRARY.createImage();
 
 @Override
 public boolean canResolve(IMarker marker)
 {
  return canSolveMarker(marker);
 }
 
 @Override
 public String getLabel() 
 {
   return "Encrypt variables";
 }

 @Override
 public void run(IMarker marker) 
 {
  if (!canSolveMarker(marker))
  {
   return;
  }
  try 
  {
   var resource = marker.getResource();
   var rdm = IVariableConfigManager.instance().getDataModelFor(resource);
   // The variable name comes from the marker's "variable" attribute. If no variable matches,
   // nothing is updated, but save still runs.
   rdm.find(marker.getAttribute("variable", ""))
    .map(v -> v.setValue(PasswordEncrypter.encrypt(v.getValue())))
    .ifPresent(v -> rdm.update(v));
   rdm.save();
  } 
  catch (Exception ex) 
  {
   LOGGER.warn("Failed to encrypt variables in variables.yaml to solve marker "+marker, ex);
  }
 }

 @Override
 public String getDescription() 
 {
  return "Encrypt password variables in your project variables.yaml file";
 }

 @Override
 public Image getImage() 
 {
  return LIBRARY;
 }

 public static boolean canSolveMarker(IMarker marker)
 {
  // A missing attribute yields "", so markers without the attribute never qualify.
  return "encrypt".equals(marker.getAttribute("variableQuickFix", ""));
 }
 
}
