/*
 * Reports licence number, licencee organisation and licencee individual, read from system licence
 * parameters, as one record under key "Licence"; it is relevant only when isProductiveEngine()
 * returns true.
 */
package ch.veltavan.licence.usage;

import ch.veltavan.ivy.usage.metric.UsageMetric;
import ch.veltavan.licence.SystemLicence;

import java.util.Map;

public class LicenceUsageMetric implements UsageMetric
{
  public record LicenceMetric(String number, String organisation, String individual) {}

  @Override
  public boolean isRelevant()
  {
    return isProductiveEngine();
  }

  @Override
  public Map<String,LicenceMetric> contribute()
  {
    var metric = new LicenceMetric(SystemLicence.getParam("licence.number"),
            SystemLicence.getParam("licencee.organisation"),
            SystemLicence.getParam("licencee.individual"));
    return Map.of("Licence", metric);
  }
}
