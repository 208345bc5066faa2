/*
 * The second conversion task. For each Axis2 config it runs AxisProcessMigrator over the project's
 * processes and logs how many web service calls were rewritten, or that there was nothing to
 * convert. Progress gets one unit per config.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.onboard;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverterTask;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;

import org.eclipse.core.runtime.IProgressMonitor;

class AxisProcessConverterTask extends AbstractIvyProjectConverterTask {

  AxisProcessConverterTask() {
    super("Convert process mappings from Axis2 to CXF", true);
  }

  @Override
  protected void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor monitor, IIvyProjectConverter converter)
          throws Exception {
    // The same cached list that the client task used, so configs already switched to CXF are still
    // handled here.
    var axisConfigs = ((Axis2CxfConverter) converter).getAxis2Configs();
    monitor = MonitorUtil.begin(monitor, "Convert process mappings", axisConfigs.size());

    try {
      log.task(getDescription());
      
      for (var axisConfig : axisConfigs) {
        convert(axisConfig, log, MonitorUtil.newSub(monitor, 1));
      }
    } finally {
      monitor.done();
    }
  }

  private void convert(IWebServiceConfig axisConfig, IIvyProjectConverterLog log, IProgressMonitor monitor) {

    // Zero work units: the sub-monitor only names the current client.
    monitor = MonitorUtil.begin(monitor, "Convert process mappins " + axisConfig.getName(), 0);

    try {
      // The count is the number of WebServiceCall elements changed across all processes, not the
      // number of processes.
      var count = new AxisProcessMigrator(axisConfig).migrate();
      if (count == 0) {
            log.message("No process mappings found for web service client ''{0}''. Nothing to convert.", axisConfig.getName());
      } else {
          log.message("Converted {0} process mappings for web service client ''{1}'' from Axis2 to CXF",
            count, axisConfig.getName());
      }
    } finally {
      monitor.done();
    }
  }
}
