/*
 * The first conversion task. It runs AxisClientMigrator for each Axis2 config of the converter, so
 * that each one gets a CXF client. When all are done it saves and refreshes the configs once.
 * Progress gets one unit per config.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.onboard;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverterTask;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;

import org.eclipse.core.runtime.IProgressMonitor;

class AxisClientConverterTask extends AbstractIvyProjectConverterTask {

  AxisClientConverterTask() {
    super("Convert web service clients from Axis2 to CXF", true);
  }

  @Override
  protected void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor monitor, IIvyProjectConverter converter)
          throws Exception {
    // The cast requires the converter to be an Axis2CxfConverter. The list is that converter's
    // cache, which the process task reuses later.
    var axisConfigs = ((Axis2CxfConverter) converter).getAxis2Configs();
    monitor = MonitorUtil.begin(monitor, "Convert web service client", axisConfigs.size());

    try {
      log.task(getDescription());
      
      // A migrator throws RuntimeException on failure. That ends the loop and skips the save, but
      // the finally block still closes the monitor.
      for (var axisConfig : axisConfigs) {
        convert(axisConfig, log, MonitorUtil.newSub(monitor, 1));
      }
      
      ((Axis2CxfConverter)converter).saveAndRefreshConfigs();
    } finally {
      monitor.done();
    }
  }

  private void convert(IWebServiceConfig axisConfig, IIvyProjectConverterLog log, IProgressMonitor monitor) {

    // Zero work units: the sub-monitor only shows which client is being converted.
    monitor = MonitorUtil.begin(monitor, "Convert web service client " + axisConfig.getName(), 0);

    try {
      log.message("Convert web service client ''{0}'' from Axis2 to CXF", axisConfig.getName());
      new AxisClientMigrator(axisConfig).migrate();
    } finally {
      monitor.done();
    }
  }
}
