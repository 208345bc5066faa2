package ch.veltavan.ivy.environment;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.environment.internal.IvyTestJu5Ext;
import ch.veltavan.ivy.server.internal.test.StartedEngineDeployAppJu5Ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.Extensions;

/**
 * This JUnit5 annotation deploys and starts the current app to test it by your JUnit tests in a real engine.
 * 
 * <pre>
 * {@code @IvyTest}
 * public class MyTest
 * {
 *   ...
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@PublicAPI
@Extensions({
        // JUnit registers these in the listed order, so the engine and app deployment extension's
        // before-callbacks run ahead of IvyTestJu5Ext's.
        @ExtendWith(StartedEngineDeployAppJu5Ext.class),
        @ExtendWith(IvyTestJu5Ext.class)
})
public @interface IvyTest
{
  /**
   * Enables the web server on demand.
   */
  boolean enableWebServer() default false;
}
