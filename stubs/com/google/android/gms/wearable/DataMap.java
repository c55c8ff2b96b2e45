// Stand-in for Google Play services' DataMap: a typed map that travels as bytes
// (toByteArray/fromByteArray, a small tagged format of its own, keys in sorted order so that equal
// maps give equal bytes). The models keep DataMaps as fields that Gson writes and reads by
// reflection, so all state is one private HashMap field; after a JSON round trip numbers come back
// as Double, which is why the number getters take any Number.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class DataMap {

    private HashMap<String, Object> mMap = new HashMap<String, Object>();

    public DataMap() {
    }

    public void putAll(DataMap other) {
        mMap.putAll(other.mMap);
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public Object remove(String key) {
        return mMap.remove(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    public int size() {
        return mMap.size();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) mMap.get(key);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putDouble(String key, double value) {
        mMap.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        mMap.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        mMap.put(key, value);
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        mMap.put(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        // Any Number is narrowed, so a value put as a long or double also reads as an int (3.9
        // gives 3); the library's getInt gives the default for a value of another type, and the
        // same holds for its getLong and getDouble.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0d);
    }

    public double getDouble(String key, double defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public DataMap getDataMap(String key) {
        Object value = mMap.get(key);
        return value instanceof DataMap ? (DataMap) value : null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object value = mMap.get(key);
        return value instanceof ArrayList ? (ArrayList<String>) value : null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getIntegerArrayList(String key) {
        Object value = mMap.get(key);
        return value instanceof ArrayList ? (ArrayList<Integer>) value : null;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
    }

    // One tag character per value type: s String, i Integer, j Long, z Boolean, d Double,
    // m DataMap, l a list (each element tagged), n null.
    private void write(DataOutputStream out) throws IOException {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>(mMap);
        out.writeInt(sorted.size());
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            writeString(out, entry.getKey());
            writeValue(out, entry.getValue());
        }
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte('n');
        } else if (value instanceof String) {
            out.writeByte('s');
            writeString(out, (String) value);
        } else if (value instanceof Integer) {
            out.writeByte('i');
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte('j');
            out.writeLong((Long) value);
        } else if (value instanceof Boolean) {
            out.writeByte('z');
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Double) {
            out.writeByte('d');
            out.writeDouble((Double) value);
        } else if (value instanceof DataMap) {
            out.writeByte('m');
            ((DataMap) value).write(out);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeByte('l');
            out.writeInt(list.size());
            for (Object element : list) {
                writeValue(out, element);
            }
        } else {
            // Only the types that the put methods here store can be written; the library's DataMap
            // also holds floats, bytes, byte and string arrays, Assets and lists of DataMaps, and
            // this one has no put methods for them.
            throw new IllegalArgumentException("Unsupported DataMap value: " + value.getClass());
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }

    private static DataMap read(DataInputStream in) throws IOException {
        DataMap map = new DataMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = readString(in);
            map.mMap.put(key, readValue(in));
        }
        return map;
    }

    private static Object readValue(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case 'n': return null;
            case 's': return readString(in);
            case 'i': return in.readInt();
            case 'j': return in.readLong();
            case 'z': return in.readBoolean();
            case 'd': return in.readDouble();
            case 'm': return read(in);
            case 'l': {
                ArrayList<Object> list = new ArrayList<Object>();
                for (int size = in.readInt(); size > 0; size--) {
                    list.add(readValue(in));
                }
                return list;
            }
            default: throw new IOException("Unknown DataMap tag " + tag);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] utf8 = new byte[in.readInt()];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DataMap) || ((DataMap) other).mMap.size() != mMap.size()) {
            return false;
        }
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            Map<String, Object> otherMap = ((DataMap) other).mMap;
            if (!otherMap.containsKey(entry.getKey())
                    || !Objects.equals(entry.getValue(), otherMap.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mMap.keySet().hashCode();
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
