// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.io.Serializable;

/** Stands for a proxy in a request between client and server: the other side resolves it by the id. */
public record ProxyReference(int id) implements Serializable
{
}
