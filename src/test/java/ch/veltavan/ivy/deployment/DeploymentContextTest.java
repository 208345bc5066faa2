/*
 * Drives a deployment context tied to a progress monitor through a task of two units. A
 * sub-context's four-unit task fills the first parent unit, and a sub-context of a derived context
 * fills the second.
 */
package ch.veltavan.ivy.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.deployment.restricted.helper.DeploymentProgressMonitor;

import org.junit.jupiter.api.Test;

class DeploymentContextTest
{
  @Test
  void subContextsReportTheirShareOfTheTaskToTheMonitor()
  {
    var monitor = new DeploymentProgressMonitor();
    var context = DeploymentContext.create().progressMonitor(monitor).toDeploymentContext();

    context.beginTask("Deploy process starts.", 2);
    assertEquals("Deploy process starts.", monitor.getCurrentTaskName());
    var delete = context.newSubContext();
    delete.beginTask("Delete process starts", 4);
    delete.worked();
    delete.worked();
    // Two of four sub-units worked is one quarter of the total, since each sub-unit is a quarter
    // of one parent unit out of two.
    assertEquals(monitor.getTotalWork() / 4, monitor.getWorked());
    delete.done();
    // Calling done on the sub-context completes its whole parent unit, which is half of the total.
    assertEquals(monitor.getTotalWork() / 2, monitor.getWorked());

    // a derived context goes on with the same task
    var search = DeploymentContext.create(context).toDeploymentContext().newSubContext();
    search.beginTask("Search processes");
    search.done();
    context.done();
    assertEquals(monitor.getTotalWork(), monitor.getWorked());
  }
}
