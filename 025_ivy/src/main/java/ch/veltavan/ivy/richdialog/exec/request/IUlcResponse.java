package ch.veltavan.ivy.richdialog.exec.request;

import ch.veltavan.ivy.request.IResponse;

/**
 * Defines an extension of {@link IResponse} that will be set as response for an ULC-request.
 */
public interface IUlcResponse extends IResponse
{
}
