/*
 * Value carrying a name, data type and index; clone copies name and type only, so the copy's index
 * starts at zero.
 */
package PelviTix;

public class NamedTypedValue extends ValueBase {
   public String name = "";
   public DataType type = null;
   public int index = 0;

   public NamedTypedValue(String name, DataType type) {
      this.name = name;
      this.type = type;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return new NamedTypedValue(this.name, this.type);
   }
}
