/*
 * Declares the script members cm and cms, with their types and help text, for the Ivy scripting
 * layer. CmsValueProvider binds the values per request under these same two names. This class only
 * describes them and holds no values itself.
 */
package ch.veltavan.ivy.cm.exec.internal.variable;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

/**
 * Definition source of the static {@link ch.veltavan.ivy.cm.exec.ContentManagement},
 * {@link ch.veltavan.ivy.cm.IContentManagementSystem} constant in Ivy scripting layer.
 */
@SuppressWarnings("deprecation")
public class CmsVariableProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    var cm = ScriptVar.create("cm", ContentManagement.class)
        .helpText("Provides access to the content management.");
    var cms = ScriptVar.create("cms", IContentManagementSystem.class)
        .helpText("Provides access to the content management system of the currently active project (i.e. process model version).");
    // The names here must match the keys that CmsValueProvider passes to setIvyMember, or a
    // declared member never receives a value.
    return Stream.of(cm, cms);
  }
}
