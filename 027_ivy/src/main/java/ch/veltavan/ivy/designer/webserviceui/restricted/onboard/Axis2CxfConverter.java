/*
 * A project converter that migrates Axis2 web service clients to CXF through two tasks, listed in
 * this order: client code generation, then process mapping rewrites. Both tasks get their work
 * list from getAxis2Configs. That list is built on the first call and then cached for the life of
 * the converter, so both tasks work on the same configs even after the first task changes them.
 * The project version is left unchanged.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.onboard;

import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterFactory;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.ivy.webservice.datamodel.WebServiceLibraries;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Migrates a client web service from Axis to CXF
 * 
 */
class Axis2CxfConverter extends AbstractIvyProjectConverter {

  private static final String LOG_FILE_NAME = "convert-axis2-to-cxf.log";
  /**
   * Lazily filled cache; null means the configs have not been read yet.
   */
  private List<IWebServiceConfig> axisConfigs;

  /**
   * Private, so instances come only from the nested Factory.
   */
  private Axis2CxfConverter(IIvyProject project) {
    super(project, List.of(
            new AxisClientConverterTask(),
            new AxisProcessConverterTask()));
  }

  @Override
  public String getDescription() {
    return "Convert web services defined in project from Axis2 to CXF";
  }

  @Override
  public String getLogFileName() {
    return LOG_FILE_NAME;
  }

  @Override
  public boolean canConvert() {
    // The && short-circuits, so the configs are read only when the project version is at least
    // 94003.
    return getProject().getVersion().version() >= 94003 && hasAxis2WebServices();
  }

  private boolean hasAxis2WebServices() {
    return !getAxis2Configs().isEmpty();
  }

  /**
   * Package-private so the tasks can call it. The filter keeps the configs whose info library
   * WebServiceLibraries.isAxis2 accepts.
   */
  List<IWebServiceConfig> getAxis2Configs() {
    if (axisConfigs == null) {
      IWebserviceConfigs rdm = getWebserviceConfigs();
      axisConfigs = rdm.getWebServiceConfigurations().stream()
              .filter(Axis2CxfConverter::isAxis2)
              .collect(Collectors.toList());
    }
    return axisConfigs;
  }

  private IWebserviceConfigs getWebserviceConfigs() {
    return getProject().getProjectWebServiceConfigurationManager().getWebserviceConfig();
  }

  /**
   * Writes the config changes made by the migrators, then reloads the data model from what was
   * saved.
   */
  void saveAndRefreshConfigs() {
    IWebserviceConfigs rdm = getWebserviceConfigs();
    rdm.save();
    rdm.refresh();
  }

  private static boolean isAxis2(IWebServiceConfig wsConfig) {
    return WebServiceLibraries.isAxis2(wsConfig.getWebServiceInfo().getLibrary());
  }

  @Override
  protected void updateVersion(IIvyProjectConverterLog log) {
    // the project version stays unchanged
  }

  /**
   * Plugs this converter into the converter registry and makes a new converter, with its own empty
   * cache, for each project.
   */
  public static final class Factory implements IIvyProjectConverterFactory {
    @Override
    public String name() {
      return "Convert web services from Axis2 to CXF";
    }

    @Override
    public int order() {
      return 200;
    }

    @Override
    public IIvyProjectConverter createProjectConverter(IIvyProject project) {
      return new Axis2CxfConverter(project);
    }
  }
}
