/*
 * Exposes session information as two lists: one returns every entry, the other takes an
 * application name.
 */
package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

import java.util.List;

@PublicAPI
public interface ClusterSessionsSnapshot
{
  @PublicAPI
  List<SessionInfo> getSessionInfos();

  @PublicAPI
  List<SessionInfo> getSessionInfos(String applicationName);
}
