/*
 * Holds an enable flag and an ordered list of short item ids, with an optional name and
 * description. It reads and writes all of this in a binary layout: a length byte plus one byte per
 * character for the name and for the description, a boolean, a short count, then one short per id.
 * getSerializedSize predicts exactly the bytes write emits, so the two must change together.
 * addItem builds a fallback name that stands in whenever no name is set.
 */
package app.curve;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ItemRecord  {
    String name = null;
    String description = null;
    boolean enabled = false;
    /**
     * Ids are boxed Shorts kept in insertion order; that order is what write emits and what
     * hasSameItems compares.
     */
    Vector indices = new Vector();
    String defaultName = "";


   public ItemRecord() {
   }
   /**
    * Reads fields in the order write emits them. A zero length leaves name or description null,
    * and each character comes back as one unsigned byte. A record written without a name therefore
    * reads back with its old default name as its real name, while defaultName stays empty.
    */
   public ItemRecord(DataInputStream stream) throws IOException {
     byte len = stream.readByte();
     if (len > 0) {
         StringBuffer strBuf = new StringBuffer(len);
         for (int i = 0; i < len; i++) {
            strBuf.append((char)stream.readUnsignedByte());
         }
         this.name = strBuf.toString();
     }

     len = stream.readByte();
     if (len > 0) {
         StringBuffer strBuf = new StringBuffer(len);
         for (int i = 0; i < len; i++) {
             strBuf.append((char)stream.readUnsignedByte());
         }
         this.description = strBuf.toString();
     }
     this.enabled = stream.readBoolean();

     int size = stream.readShort();
     if (size > 0) {
         for (int i = 0; i < size; i++) {
           indices.add(new Short(stream.readShort()));
         }
     }
  }

    /**
     * Example: name "AB", no description and three ids give 1+2 for the name, 1 for the empty
     * description, 1 for the flag, 2 for the count and 3*2 for the ids, 13 bytes in all.
     */
    int getSerializedSize() {
      int size = 0;
      int len;
         String str = this.name;
         if (str == null)
             str = this.defaultName;
         // The cap of 127 keeps the length within a signed byte, which the reader takes with
         // readByte; longer strings lose everything past their first 127 characters, here and in
         // write alike.
         len = Math.min(127, str.length());
         size += 1 + len;

        if (this.description != null) {
          len = Math.min(127, description.length());
          size += 1 + len;
        }
        else {
            size += 1;
        }

        size += 1; // enabled flag

        size += 2;
        size += this.indices.size() * (Short.SIZE / Byte.SIZE);
        return size;
    }


    public void write(DataOutputStream stream) throws IOException {
        String str = this.name;
        if (str == null)
            str = this.defaultName;
        int len = Math.min(str.length(), 127);
        stream.writeByte(len);
        for (int i = 0; i < len; i++) {
            stream.writeByte(str.charAt(i));
        }

        if (this.description != null) {
          len = Math.min(this.description.length(), 127);
          stream.writeByte(len);
          for (int i = 0; i < len; i++) {
            stream.writeByte(this.description.charAt(i));
          }
        }
        else {
            stream.writeByte(0);
        }

        stream.writeBoolean(this.enabled);

        stream.writeShort(this.indices.size());
        for (int i = 0; i < this.indices.size(); i++) {
          stream.writeShort(this.getItem(i));
        }

  }



   /**
    * Copies the ids one by one into this record's own Vector, so a later addItem on either record
    * leaves the other unchanged.
    */
   public ItemRecord(ItemRecord that) {
       this.name = that.name;
       this.description = that.description;
       this.defaultName = that.defaultName;
       this.enabled = that.enabled;
       for (int i=0; i<that.indices.size(); i++) {
           this.indices.add(new Short(((Short)that.indices.elementAt(i)).shortValue()));
       }
   }

   public ItemRecord(String description){
     this.description = description;
   }
   /**
    * The symbol is appended only while the default name is under 20 characters, so it stops
    * growing once it reaches 20 or more.
    */
   public void addItem(Performer performer) {
        this.indices.add(new Short(performer.getId()));

        // create default name
        if (this.defaultName.length() < 20) {
            this.defaultName = this.defaultName + performer.getSymbol();
        }

    }
    public boolean isEnabled() {
        return this.enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public String getDisplayName() {
        if (this.name != null)
            return this.name;
        if (this.defaultName != null)
            return this.defaultName;
        return "untitled";
    }

    public void setName(String name) {
        this.name = name;
    }
   public String getDescription() {
        return this.description;
    }



   public int getItemCount() {
        return this.indices.size();
    }
   public short getItem(int i) {
       return ((Short)this.indices.elementAt(i)).shortValue();
   }

   /**
    * Compares position by position, so the same ids in another order count as different.
    */
   public boolean hasSameItems(ItemRecord gr) {
        if (this.getItemCount() != gr.getItemCount())
            return false;
        for (int i = 0; i < this.indices.size(); i++) {
            if (this.getItem(i) != gr.getItem(i))
                return false;
        }
        return true;
    }

    /**
     * Order does not matter here: each id only has to be found in items by key, and the size check
     * stops a list with extra entries from matching.
     */
    public boolean matchesItems(SortedItemList items) {
        if (this.getItemCount() != items.size())
            return false;
        for (int i = 0; i < this.indices.size(); i++) {
            if (items.binarySearchByKey(this.getItem(i)) == null)
                return false;
        }
        return true;
    }


  /**
   * Names, descriptions, default names and ids must all match, with two nulls counting as equal;
   * the enabled flag is not compared.
   */
  public boolean equalsRecord(ItemRecord record) {
    if (record == null)
      return false;

      if (this.name == null) {
          if (record.name != null)
              return false;
      }
      else if (!this.name.equals(record.name))
          return false;

    if (this.description == null) {
        if (record.description != null)
            return false;
    }
    else if (!this.description.equals(record.description))
        return false;

    if (this.defaultName == null) {
        if (record.defaultName != null)
            return false;
    }
    else if (!this.defaultName.equals(record.defaultName))
        return false;

      return this.hasSameItems(record);
  }


    // Returns true if none of the items
    // are in the specified list of pages.
    public boolean hasNoItemsIn(PageList pages) {
      for (int i = 0; i < this.indices.size(); i++) {
          if (pages.findByKey(this.getItem(i)) != null)
              return false;
      }
      return true;
    }
}
