package ch.veltavan.ivy.cm;

import ch.veltavan.ivy.cm.impl.ICmMacro;

import java.util.Optional;

/**
 * What a content management system needs of the runtime to expand content objects with the
 * legacy macros.
 */
public interface LegacyCmsRuntime
{
  /**
   * @return the macro that expands content objects
   */
  ICmMacro coMacro();

  /**
   * @param cms the content management system
   * @param uri the uri of a content object
   * @return the content object; empty if there is none
   */
  Optional<ContentObject> find(ContentManagementSystem cms, String uri);

  /**
   * @param cms the content management system
   * @param uri the uri of a content object
   * @return the reference (link) to the content object
   */
  String cr(ContentManagementSystem cms, String uri);
}
