package com.altevio.utilities.notificationviewer.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stores serialized objects in the Java Preferences under one child node per key, splitting the
 * bytes into numbered pieces.
 */
public class PersistStore {
    /**
     * putByteArray stores Base64 text, and Preferences caps a value at 8192 characters; 6144 bytes
     * encode to exactly 8192.
     */
    private static int PIECE_LEN = 6*1024;
    
    private Preferences userRoot;
    
    public static PersistStore INSTANCE = new PersistStore();
    
    private PersistStore() {
        userRoot = Preferences.userRoot().node("com/altevio/utilities/notificationviewer"); //$NON-NLS-1$
        try {
            // A failed sync is ignored and the values already cached are used.
            userRoot.sync(); // go out to the backing store to get latest value, don't use cached
        } catch (BackingStoreException e) {
        }
    }
    
    /**
     * Persists the passed in object to the preferences, using key as the name of the storage node
     * 
     * @param obj object to persist
     * @param key name of the preferences node holding the object (the pieces of the object are stored
     * in this node under the keys "0", "1", ...)
     * @throws IOException
     */
    public void store(Serializable obj, String key) throws IOException {
        writePieces(key, breakIntoPieces(objectToBytes(obj)));
        try {
            // Flush errors are ignored, so store returns normally even when the backing store was
            // not written.
            userRoot.flush();
        } catch (BackingStoreException e) {
        }
    }
    
    /**
     * loads the serialized object with the given key from the preferences
     * 
     * @param key key in the preferences which identifies the object
     * @return the loaded object, or <code>null</code> if nothing is stored under the key
     * @throws BackingStoreException
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    public Object load(String key) throws BackingStoreException, ClassNotFoundException, IOException {
        byte[][] pieces = readPieces(key);
        // Preferences.node creates the node if absent. A key never stored has no entries and
        // yields null.
        if (pieces == null)
            return null;
        return bytesToObject(combinePieces(pieces));
    }
    
    /**
     * removes the serialized object identified by key from the preferences
     * 
     * @param key
     * @throws BackingStoreException
     */
    public void remove(String key) throws BackingStoreException {
        Preferences prefs = userRoot.node(key);
        // Drops the node with every piece under it.
        prefs.removeNode();
    }
    
    /**
     * writes the pieces of serialized bytes to the node named key, each under its index as name
     * 
     * @param key
     * @param pieces
     */
    private void writePieces(String key, byte[][] pieces) {
        Preferences prefs = userRoot.node(key);
        for (int i = 0; i < pieces.length; i++)
            prefs.putByteArray("" + i, pieces[i]);  //$NON-NLS-1$
    }

    /**
     * gets the individual serialized bytes stored in the preferences
     * 
     * @param key
     * @return serialized bytes
     * @throws BackingStoreException
     */
    private byte[][] readPieces(String key) throws BackingStoreException {
        Preferences prefs = userRoot.node(key);
        String[] bytekeys = prefs.keys();    
        // The piece count comes from the number of keys, and the pieces are read by index, so keys
        // must be exactly "0" to n-1. A gap gives a null piece.
        if (bytekeys.length == 0)
            return null;
        byte[][] pieces = new byte[bytekeys.length][];
        // read the pieces by index, since keys() does not return them in numeric order
        for (int i = 0; i < bytekeys.length; i++)
            pieces[i] = prefs.getByteArray("" + i, null);  //$NON-NLS-1$
        
        return pieces;
    }
    
    /**
     * converts serializable object into array of bytes
     * 
     * @param obj
     * @return serialized bytes
     * @throws IOException
     */
    private byte[] objectToBytes(Serializable obj) throws IOException {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(ba);
        oos.writeObject(obj);
        return ba.toByteArray();
    }
    
    /**
     * converts serialized object in array of bytes into an object instance 
     * 
     * @param bytes
     * @return deserialized object
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private Object bytesToObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream ba = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(ba);
        return ois.readObject();        
    }
    
    /**
     * combines pieces into a single array of bytes ready for deserialization
     * 
     * @param pieces
     * @return combined bytes
     */
    private byte[] combinePieces(byte[][] pieces) {
        // Total length first, so the result is allocated once.
        int len = 0;
        for (int i = 0; i < pieces.length; i++)
            len += pieces[i].length;
        
        byte[] bytes = new byte[len];
        int curPos = 0;
        for (int i = 0; i < pieces.length; i++) {
            System.arraycopy(pieces[i], 0, bytes, curPos, pieces[i].length);
            curPos += pieces[i].length;
        }
        return bytes;
    }
    
    /**
     * breaks up the array of bytes into multiple chunks, bounded by a fixed size
     * 
     * @param allBytes byte array to break into chunks
     * @return bytes broken into chunks
     */
    private byte[][] breakIntoPieces(byte[] allBytes) {
        // Ceiling division, e.g. 13000 bytes gives (13000 + 6143) / 6144 = 3 pieces of 6144, 6144
        // and 712 bytes. Empty input gives no pieces.
        int numPieces = (allBytes.length + PIECE_LEN - 1) / PIECE_LEN;
        byte[][] pieces = new byte[numPieces][];
        
        for (int i = 0; i < numPieces; i++) {
            int start = i * PIECE_LEN;
            // len holds the end offset first, is clipped to the array end, and only then becomes a
            // length.
            int len = start + PIECE_LEN;
            
            if (len > allBytes.length)
                len = allBytes.length;
            len -= start;
            
            pieces[i] = new byte[len];
            System.arraycopy(allBytes, start, pieces[i], 0, len);
        }
        return pieces;
    }
}
