/*
 * Constant key names used when components are serialized to and from JSON.
 */
package ch.veltavan.ivy.dialog.form.io.impl;

/**
 * Keys for json serialization
 */
public interface CompKey {

  String TYPE = "type";
  String CONFIG = "config";
  String CID = "cid";
  String COMPONENTS = "components";
  
}
