/*
 * Exception that carries the id of an object already deleted, optionally with its owning class, so
 * that its extended id can be rebuilt.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZClass;

/**
 * Object has been deleted already.
 */
class FIDeletedException extends FileInException
{
  private static final long serialVersionUID = 1196422067200761183L;
  private ZClass owner;
  private String id;

  FIDeletedException(ZClass _owner, String _id, String _msg)
  {
    super(_msg);
    owner = _owner;
    id = _id;
  }

  FIDeletedException(String _id, String _msg)
  {
    super(_msg);
    id = _id;
  }

  ComponentModule getModule()
  {
    return owner.getModule();
  }

  String getExtendedId()
  {
    // With an owner whose class id is C and an id f, the result is C|f; without an owner it is
    // just f.
    if (owner != null)
    {
      return owner.getClassId() + "|" + id;
    }
    else
    {
      return id;
    }
  }

}
