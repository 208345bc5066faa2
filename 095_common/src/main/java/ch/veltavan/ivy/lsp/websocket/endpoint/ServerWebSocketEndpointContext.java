package ch.veltavan.ivy.lsp.websocket.endpoint;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

/**
 * What a websocket endpoint knows about its connection: the security context of the servlet context
 * it is registered in, and the session of the http session that opened it (null if there is none).
 * Two contexts are equal when both parts are equal; {@link ClientWebSocketRepository} finds clients
 * by it.
 */
public record ServerWebSocketEndpointContext(ISecurityContext securityContext, ISession session) {
}
