package ch.veltavan.ivy.bpm.exec.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.exec.client.internal.IvyProcessTestJu5Ext;
import ch.veltavan.ivy.server.internal.test.StartedEngineDeployAppJu5Ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.Extensions;

/**
 * Use this annotation to let your test run inside the Ivy Engine.
 * <p>
 * <em>Example:</em>
 * </p>
 * 
 * <pre>
 * <code>@IvyProcessTest
 * class MyProcessTest {</p>
 *     // inject Ivy context resolvers 
 *     void test(IPermission permission, BpmClient bpmClient) {</p>
 *         // a WebService test
 *         AirWebService ws = new AirWebService("test");
 *         String description = ws.getAircraft().getDescription();<br>
 *     }
 * </code>
 * </pre>
 * 
 */
@PublicAPI
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Extensions({
  // JUnit runs before-callbacks in registration order, so this extension runs ahead of
  // IvyProcessTestJu5Ext, whose beforeAll starts the engines and reads the projects of the shared
  // ProjectDeployerJu5Context. Swapping the two entries reverses that order.
  @ExtendWith(StartedEngineDeployAppJu5Ext.class),
  @ExtendWith(IvyProcessTestJu5Ext.class),
})
public @interface IvyProcessTest
{
  /**
   * @return whether the web server shall be started before the test
   */
  boolean enableWebServer() default false;
}
