/*
 * Supplies the hooks FileInParser calls while reading a module file, so that subclasses can adapt
 * older formats. Here the id, position and name converters return their input unchanged, and each
 * Replacement method returns null, meaning "build the default command". The after-build and finish
 * hooks do nothing. The class also collects deprecated types and deprecated class and aspect ids
 * that subclasses register, which the parser checks when a field's type turns out to be deleted.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class FormatConversion
{
  final static String BS = "veltavan/system/bs";
  final static String CS = "veltavan/system/cs";
  final static String BS_PREFIX = BS + '|';
  final static String CS_PREFIX = CS + '|';
  final static String CLASS_PREFIX = "$.module$:";
  private final List<String> deprecatedTypes = new ArrayList<>();
  private final List<String> deprecatedIds = new ArrayList<>();
  private final AbstractFileInParser parser;

  FormatConversion(AbstractFileInParser parser)
  {
    this.parser = parser;
  }

  String convertClassId(String oldId)
  {
    return oldId;
  }

  String convertFieldId(ZClass cl, String extendedId)
  {
    return extendedId;
  }

  PositionDelta convertLabelPosition(PositionDelta oldPosition)
  {
    return oldPosition;
  }

  SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText)
  {
    return null;
  }


  SpecsCommand buildFieldCommandReplacement(ZClass bigClass, ZClass type, String id, String name)
  {
    return null;
  }



  SpecsCommand colorCommandReplacement(ZField field, String oldText, ZFacade zf)
  {
    return null;
  }

  SpecsCommand inheritCommandReplacement(ZClass cl, ZClass superClass)
  {
    return null;
  }

  SpecsCommand footCommandReplacement(ZField field, ZField subField)
  {
    return null;
  }

  SpecsCommand connectCommandReplacement(ZClass bigClass, ZField fieldA, ZField subA, ZField fieldB,
          ZField subB)
  {
    return null;
  }


  void afterBuildClass(ZClass cl)
  {
    //Do nothing
  }

  void afterBuildField(ZClass bigClass, ZField field)
  {
    //Do nothing
  }

  protected final ZFacade getZFacade()
  {
    return getParser().getZFacade();
  }


  void finish()
  {
    //Do nothing
  }

  final AbstractFileInParser getParser()
  {
    return parser;
  }

  String replaceIconId(String id)
  {
    return id;
  }

  String replaceInfoClassName(String infoClassName)
  {
    return infoClassName;
  }

  /**
   * @return a non-null list of deprecated types like /Module/@Type
   */
  final List<String> getDeprecatedTypes()
  {
    // Returns a read-only view, so entries added later through the deprecate methods still show
    // through it.
    return Collections.unmodifiableList(deprecatedTypes);
  }

  /**
   * @return a non-null list of deprecated classId|aspect like /Module/Type|aspect
   */
  final List<String> getDeprecatedIds()
  {
    return Collections.unmodifiableList(deprecatedIds);
  }

  protected final void deprecateType(String... type)
  {
    var withPrefix = Arrays.stream(type).map(t -> "@"+t).collect(Collectors.toList());
    deprecatedTypes.addAll(withPrefix);
  }

  protected final DeprecationBuilder deprecate(ZClassType type)
  {
    return new DeprecationBuilder(type.getZClassId());
  }

  protected final DeprecationBuilder deprecate(ZClass proto)
  {
    return new DeprecationBuilder(proto.getClassId());
  }

  public class DeprecationBuilder
  {
    private final String type;

    private DeprecationBuilder(String type)
    {
      this.type = type;
    }

    /**
     * Joins the builder's class id with each aspect, so deprecate(proto).aspects("a", "b") adds
     * "id|a" and "id|b" to the deprecated ids.
     */
    public void aspects(String... aspects)
    {
      List<String> qualified = Arrays.stream(aspects).map(aspect -> type + "|" + aspect).collect(Collectors.toList());
      deprecatedIds.addAll(qualified);
    }
  }
}
