/*
 * REST endpoints under webtest let tests set or reset variables and configuration of the current
 * application; they are hidden from the OpenAPI description and permit all callers. Each method
 * re-checks availability. It returns 400 when the resource is unavailable or when no current
 * variables or application exist, and 200 otherwise.
 */
package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.vars.Variables;

import io.swagger.v3.oas.annotations.Hidden;

import javax.annotation.security.PermitAll;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Hidden
@PermitAll
@Path("webtest")
public class WebAppFixtureResource
{
  @Path("/var")
  @POST
  public Response var(@QueryParam("name") String name, @QueryParam("value") String value)
  {
    var variables = Variables.current();
    if (!shouldBeAvailable() || (variables == null))
    {
      return Response.status(400).build();
    }
    variables.set(name, value);
    return Response.status(200).build();
  }

  @Path("/var")
  @DELETE
  public Response var(@QueryParam("name") String name)
  {
    var variables = Variables.current();
    if (!shouldBeAvailable() || (variables == null))
    {
      return Response.status(400).build();
    }
    variables.reset(name);
    return Response.status(200).build();
  }

  @Path("/config")
  @POST
  public Response config(@QueryParam("key") String key, @QueryParam("value") String value)
  {
    var app = IApplication.current();
    if (!shouldBeAvailable() || (app == null))
    {
      return Response.status(400).build();
    }
    Config.of(app).set(key, value);
    return Response.status(200).build();
  }

  @Path("/config")
  @DELETE
  public Response config(@QueryParam("key") String key)
  {
    var app = IApplication.current();
    if (!shouldBeAvailable() || (app == null))
    {
      return Response.status(400).build();
    }
    Config.of(app).reset(key);
    return Response.status(200).build();
  }

  /**
   * RestResourceConfig uses this to decide whether to register the class, and each endpoint checks
   * it again per call.
   */
  public static boolean shouldBeAvailable()
  {
    if (EngineMode.isEmbeddedInDesigner())
    {
      return true;
    }

    // Boolean.parseBoolean treats an unset property, or any value other than "true" in any letter
    // case, as false; so a demo engine without ivy.engine.testheadless=true gets false.
    var headless = System.getProperty("ivy.engine.testheadless");
    if (EngineMode.is(EngineMode.DEMO) && Boolean.parseBoolean(headless))
    {
      return true;
    }

    return false;
  }
}
