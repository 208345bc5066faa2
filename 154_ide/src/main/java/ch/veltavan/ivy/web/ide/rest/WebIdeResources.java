/*
 * Shared constants naming the web IDE's REST path segment and documentation tag.
 */
package ch.veltavan.ivy.web.ide.rest;

public interface WebIdeResources
{
  String PATH = "web-ide";
  String TAG = "web-ide";
}
