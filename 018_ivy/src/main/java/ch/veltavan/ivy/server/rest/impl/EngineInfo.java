/*
 * Data returned to callers of the engine info REST call.
 */
package ch.veltavan.ivy.server.rest.impl;

public record EngineInfo(String version, String engineName, @Deprecated(since="11.1", forRemoval=true) String minimumSupportedMobileAppVersion) {}
