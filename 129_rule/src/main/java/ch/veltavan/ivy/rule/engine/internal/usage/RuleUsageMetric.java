/*
 * Reports, as a usage metric, whether any Ivy project in the workspace has an existing "rules"
 * folder, returned under "RuleEngine" as a single "Drools" flag.
 */
package ch.veltavan.ivy.rule.engine.internal.usage;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * Example:
 * <pre>{@code
 * "RuleEngine": {
 *   "Drools": false
 * }
 * }</pre>
 */
public class RuleUsageMetric implements UsageMetric
{
  /**
   * Jackson writes the component under the key "Drools", as in the class example.
   */
  record RuleEngineMetric(
    @JsonProperty("Drools")
    boolean drools
    ) {}
  
  @Override
  public Map<String, ? extends Object> contribute()
  {
    // Eclipse getFolder returns a handle even for absent folders, so the exists filter decides
    // which projects count.
    long ruleProjects = IIvyProjectManager.instance()
            .getIvyProjects()
            .stream()
            .map(IIvyProject::getProject)
            .map(project -> project.getFolder("rules"))
            .filter(IResource::exists)
            .count();
    
    // With no projects, or none with a rules folder, the count is 0 and the flag is false.
    return Map.of("RuleEngine", new RuleEngineMetric(ruleProjects > 0));
  }
}
