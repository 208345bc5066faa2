/*
 * Reports one usage figure: the total count of case map business cases, read from the repository
 * on each call and returned under the key Process.CaseMap.
 */
package ch.veltavan.ivy.casemap.runtime.usage;

import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCaseRepository;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.util.Map;

public class CaseMapUsageMetric implements UsageMetric
{
  record CaseMapMetric(long cases) {}

  @Override
  public Map<String, ?> contribute()
  {
    long caseCount = ICaseMapBusinessCaseRepository.instance().count();
    return Map.of("Process.CaseMap", new CaseMapMetric(caseCount));
  }
}
