/*
 * Seeds a WEB_SERVICE process with a WebserviceStart connected to a WebserviceEnd and names the
 * web service after the process. The name is a QualifiedType built from the project's default data
 * class namespace, lower-cased, and the process name turned into an identifier by NameConverter.
 */
package ch.veltavan.ivy.process.init;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.util.NameConverter;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

class WebServiceContentProvider extends DefaultContentProvider {

  WebServiceContentProvider(ZFacade zFacade, IProcessConfigurator configurator) {
    super(zFacade, configurator, ProcessKind.WEB_SERVICE);
  }

  @Override
  public void addDefaultContent(Diagram logic) {
    ZObject process = logic.getProcess().getLegacyAPI().getZObject();
    DiagramShape startShape = logic.add().shape(WebserviceStart.class).at(DefaultPositions.START);
    // The cast relies on the shape created for WebserviceStart.class holding a WebserviceStart
    // element.
    WebserviceStart start = (WebserviceStart) startShape.getElement();
    // The configurator runs before the service name is set on the start's web service process.
    configurator.updateElement(start.getLegacyAPI().getZObject());

    // For example, a default namespace "My.Project" becomes "my.project" as the namespace part of
    // the name.
    QualifiedType wsName = new QualifiedType(getProjectNamespace(),
            NameConverter.makeIdentifier(process.getName()));
    WebserviceProcess wsProc = start.getWebServiceProcess();
    wsProc.setWebserviceName(wsName);

    DiagramShape endShape = logic.add().shape(WebserviceEnd.class).at(DefaultPositions.END_FAR);
    startShape.edges().connectTo(endShape);
  }

  private String getProjectNamespace() {
    try {
      IProject project = zFacade.getProjectProcessManager().getProject();
      IProjectDataClassManager dataClassManager = DataClassNavigationUtil.getProjectDataClassManager(project);
      // StringUtils.lowerCase returns null when the default namespace is null.
      return StringUtils.lowerCase(dataClassManager.getDefaultNamespace());
    } catch (Exception ex) {
      return "";
    }
  }

}
