/*
 * Registers the CMS editor websocket endpoint under the path /ivy-cms-lsp; the constructor
 * reference lets the listener build an endpoint from a ServerWebSocketEndpointContext.
 */
package ch.veltavan.ivy.cms.editor.lsp.impl;

import ch.veltavan.ivy.lsp.websocket.editor.EditorServletContextStartupListener;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;

public class CmsEditorWebsocketServletContextStartupListener implements EditorServletContextStartupListener {
    
    @Override
    public ServerWebsocketServletContextListener listener() {
        return new ServerWebsocketServletContextListener("/ivy-cms-lsp", CmsEditorServerWebSocketEndpoint::new);
    }
}
