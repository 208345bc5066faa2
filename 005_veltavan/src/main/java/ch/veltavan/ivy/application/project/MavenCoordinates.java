/*
 * The id() value is compared against the configured override project key.
 */
package ch.veltavan.ivy.application.project;

public interface MavenCoordinates
{
  String id();

  String version();
}
