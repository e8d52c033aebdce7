package com.altevio.jdbc.lna;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A read-only data structure that represents a set of {@link TypeInfo} objects.
 */
public final class TypeInfoSet {
    private TypeInfo[] d_items;
    private Hashtable d_typeMap;

    /**
     * Returns the number of elements in this set.
     * 
     * @return the number of elements in this set
     */
    public int getCount() {
        return (d_items != null ? d_items.length : 0);
    }

    /**
     * Returns the {@link TypeInfo} object at the specified position in this set.
     * 
     * @param index index of a data type to return
     * @return the data type at the specified position in this set
     */
    public TypeInfo getItem(int index) {
        // Throws NullPointerException before readFrom and ArrayIndexOutOfBoundsException outside
        // 0..getCount()-1.
        return d_items[index];
    }

    public void readFrom(LNAResponse response) throws IOException {
        int count = response.readInt();
        // A negative count is treated as an empty set.
        if (count < 0)
            count = 0;

        // Replaces any earlier contents, so calling readFrom again does not merge sets.
        d_items = new TypeInfo[count];
        d_typeMap = new Hashtable();

        for (int i = 0; i < count; i++) {
            TypeInfo info = new TypeInfo();
            info.readFrom(response);

            d_items[i] = info;
            // With duplicate data types, the later entry overwrites the earlier one here.
            // findType(short) then returns the last one, while findType(short, boolean) returns
            // the first match.
            d_typeMap.put(new Short(info.getDataType()), info);
        }

        // Still read so the stream stays aligned for whatever follows.
        response.readShort();  // trailing value, not used
    }

    /**
     * Returns a {@link TypeInfo} object by using the SQL data type, that is, the constant
     * that defines the SQL data type as defined in the ODBC specification.
     * 
     * @param dataType the SQL data type
     * @return the type for the corresponding SQL data type
     */
    public TypeInfo findType(short dataType) {
        // Returns null before readFrom or when no entry has this data type.
        return (d_typeMap != null ? (TypeInfo) d_typeMap.get(new Short(dataType)) : null);
    }

    /**
     * Linear scan in set order; returns null when nothing matches. For example, signed=true
     * matches only entries whose unsigned flag is zero.
     */
    public TypeInfo findType(short dataType, boolean signed) {
        TypeInfo answer = null;
        for (int i = 0; i < getCount(); i++) {
            TypeInfo t = getItem(i);
            // data type 3 matches without regard to signedness
            if (t.getDataType() == dataType && (dataType == 3
                    || (t.getUnsigned() == 0) == signed)) {
                answer = t;
                break;
            }
        }
        return answer;
    }
}
