/*
 * Holder filled by the PMV scan: application-prefixed Jersey resources, plus other JAX-RS classes
 * to register as they are.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.project;

import java.util.HashSet;
import java.util.Set;

import org.glassfish.jersey.server.model.Resource;

public class ScanResult 
{
  public Set<Resource> jaxRsProjectResources = new HashSet<>();
  public Set<Class<?>> jaxRsExtensions = new HashSet<>();
}
