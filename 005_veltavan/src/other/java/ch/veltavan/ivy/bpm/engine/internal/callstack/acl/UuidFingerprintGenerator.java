/*
 * Derives a repeatable UUID from process data by walking its object graph depth first, appending
 * the hash code of each visited value to a string footprint, and then hashing that string with
 * UUID.nameUUIDFromBytes. visitObject is the common entry for nested values: it records each
 * instance in an identity map and, on meeting the same instance again, appends the stored hash
 * instead of descending, which also stops cycles. The visit methods choose which parts of a value
 * add to the footprint, so contents with equal hash codes give the same UUID.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeHelper;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.UUID;

/**
 * Generates an UUID by walking through an Ivy context and calculate a hashcode.
 * The Process Data (a composite object derived from {@link IIvyDataObject}) is converted to a string footprint and transformed into an UUID.
 * There is no further semantic for this UUID.
 */
public class UuidFingerprintGenerator implements IIvyObjectVisitor<Void>
{
  private final StringBuilder fFootprint = new StringBuilder();
  /**
   * Keyed by identity, not equals, so two equal but distinct objects are both walked. null is
   * accepted as a key.
   */
  private final IdentityHashMap<Object, Integer> fIdentities = new IdentityHashMap<>();
  private final IIvyDataObject fObject;

  public UuidFingerprintGenerator(IIvyDataObject object)
  {
    fObject = object;
  }

  public String getUuid()
  {
    // The footprint and identity map are not reset, so a second getUuid call on the same instance
    // appends to the earlier footprint and gives a different UUID.
    visitObject(fObject);
    return UUID.nameUUIDFromBytes(fFootprint.toString().getBytes()).toString();
  }

  @Override
  public Void visitBinary(Binary binary) throws Exception
  {
    addHashCode(binary);
    return null;
  }

  private int addHashCode(Object object)
  {
    // Null contributes 0 to the footprint.
    int hashCode = 0;
    if (object != null)
    {
      hashCode = object.hashCode();
    }
    fFootprint.append(hashCode);
    return hashCode;
  }

  @Override
  public Void visitBoolean(Boolean bool) throws Exception
  {
    addHashCode(bool);
    return null;
  }

  @Override
  public Void visitComposite(CompositeObject composite) throws Exception
  {
    for (String fieldName : CompositeHelper.getFieldNames(composite))
    {
      visitObject(composite.get(fieldName));
    }
    return null;
  }

  @Override
  public Void visitDate(Date date) throws Exception
  {
    addHashCode(date);
    return null;
  }

  @Override
  public Void visitDateTime(DateTime dateTime) throws Exception
  {
    addHashCode(dateTime);
    return null;
  }

  @Override
  public Void visitDuration(Duration duration) throws Exception
  {
    addHashCode(duration);
    return null;
  }

  @Override
  public Void visitBusinessDuration(BusinessDuration businessDuration) throws IOException
  {
    addHashCode(businessDuration);
    return null;
  }
  
  @Override
  public Void visitFile(File file) throws Exception
  {
    addHashCode(file);
    return null;
  }

  @Override
  public Void visitJava(Object javaObject) throws Exception
  {
    addHashCode(javaObject);
    return null;
  }

  @Override
  public Void visitList(List<?> list) throws Exception
  {
    // A non-empty list adds only its elements, while an empty one adds its own hash.
    if (!list.isEmpty())
    {
      for (Object object : list)
      {
        visitObject(object);
      }
      return null;
    }
    addHashCode(list);
    return null;
  }

  @Override
  public Void visitNull() throws Exception
  {
    addHashCode(null);
    return null;
  }

  @Override
  public Void visitNumber(Number number) throws Exception
  {
    addHashCode(number);
    return null;
  }

  @Override
  public Void visitRecord(Record record) throws Exception
  {
    // All keys are hashed before any value is visited, and keys do not go through the identity
    // map.
    for (String key : record.getKeys())
    {
      addHashCode(key);
    }
    for (Object value : record.getValues())
    {
      visitObject(value);
    }
    return null;
  }

  @Override
  public Void visitRecordset(Recordset recordset) throws Exception
  {
    // Records are visited directly rather than through visitObject, so they are not tracked in the
    // identity map.
    if (recordset.size() != 0)
    {
      for (Record record : recordset.getRecords())
      {
        visitRecord(record);
      }
      return null;
    }
    addHashCode(recordset);
    return null;
  }

  @Override
  public Void visitString(String string) throws Exception
  {
    addHashCode(string);
    return null;
  }

  @Override
  public Void visitCharacter(Character character) throws Exception
  {
    addHashCode(character);
    return null;
  }

  @Override
  public Void visitTime(Time time) throws Exception
  {
    addHashCode(time);
    return null;
  }

  @Override
  public Void visitTree(Tree tree) throws Exception
  {
    // Each node adds its value and its info. Children go through visitTree rather than
    // visitObject, so subtrees are not identity-tracked, and only a leaf adds its own hash.
    visitObject(tree.getValue());
    addHashCode(tree.getInfo());
    if (!tree.isLeaf())
    {
      for (Tree child : tree.getChildren())
      {
        visitTree(child);
      }
      return null;
    }
    addHashCode(tree);
    return null;
  }

  @Override
  public Void visitTuple(Tuple tuple) throws Exception
  {
    for (int pos = 0; pos < tuple.getTupleType().getMemberCount(); pos++)
    {
      visitObject(tuple.get(pos));
    }
    return null;
  }

  private void visitObject(Object object)
  {
    // On a first visit the hash is appended here, and Ivy data objects are then also handed this
    // generator through acceptVisitor.
    Integer hashCode = fIdentities.get(object);
    if (hashCode != null)
    {
      fFootprint.append(hashCode);
    }
    else
    {
      hashCode = addHashCode(object);
      fIdentities.put(object, hashCode);
      if (object instanceof IIvyDataObject)
      {
        // Exceptions thrown while visiting are dropped, leaving in the footprint whatever was
        // appended up to that point.
        try
        {
          ((IIvyDataObject)object).acceptVisitor(this);
        }
        catch (Exception e)
        {}
      }
    }
  }



  @Override
  public Void visitXml(Xml xml) throws Exception
  {
    addHashCode(xml);
    return null;
  }
}
