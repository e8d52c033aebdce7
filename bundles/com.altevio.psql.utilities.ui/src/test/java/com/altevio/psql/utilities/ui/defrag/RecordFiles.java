package com.altevio.psql.utilities.ui.defrag;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Writes record files of the record-API stand-in (README "Stand-ins"): 16-byte records keyed by
 * an integer at their start (key 0), 512-byte pages; a key of 0 writes a free slot.
 */
public final class RecordFiles
{
    public static void write(File file, int[] keys) throws IOException
    {
        ByteBuffer b = ByteBuffer.allocate(64 + 16 + keys.length * 17).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'F').put((byte) 'C').putShort((short) 1).putInt(80).putShort((short) 16).putShort((short) 512);
        b.put((byte) 1).put((byte) 0x90).putShort((short) 0).put((byte) 0).put((byte) 0).putShort((short) 0);
        b.putShort((short) 1).putShort((short) 0);
        b.position(64);
        b.putShort((short) 1).putShort((short) 4).putShort((short) 0).putInt(0).put((byte) 1);
        b.position(80);
        for (int key : keys)
        {
            b.put((byte) (key == 0 ? 0 : 1)).putInt(key).put(String.format("record %05d", key).getBytes(), 0, 12);
        }
        Files.write(file.toPath(), b.array());
    }

    /**
     * Keys 1..count; shuffled with a free slot after every fourth record when disordered.
     */
    public static int[] keys(int count, boolean disordered)
    {
        int[] keys = new int[disordered ? count + count / 4 : count];
        java.util.Random random = new java.util.Random(7);
        int[] order = new int[count];
        for (int i = 0; i < count; i++)
            order[i] = i + 1;
        for (int i = count - 1; disordered && i > 0; i--)
        {
            int j = random.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        for (int i = 0, k = 0; i < count; i++)
        {
            keys[k++] = order[i];
            if (disordered && i % 4 == 3)
                keys[k++] = 0;
        }
        return keys;
    }
}
