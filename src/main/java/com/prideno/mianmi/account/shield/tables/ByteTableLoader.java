/*
 * Builds a fixed 15416-byte array by copying the int chunk from IntTableProvider into an int
 * buffer, converting it with ByteTableConverter and placing the bytes at the start of the result;
 * any exception yields null.
 */
package com.prideno.mianmi.account.shield.tables;

import com.prideno.mianmi.account.shield.data.IntTableProvider;

public class ByteTableLoader {
    public ByteTableLoader() {
    }

    public static byte[] loadBytes() {
        byte[] result = null;
        try {
            result = new byte[15416];
            int[] ints = new int[3854];

            int j = 0;

            for (int i = 0; i < 1; ++i) {
                int[] temp = (int[]) IntTableProvider.getChunk(i);
                System.arraycopy(temp, 0, ints, j, temp.length);
                j += temp.length;
            }

            byte[] bytes = ByteTableConverter.toBytes(ints);

            System.arraycopy(bytes, 0, result, 0, bytes.length);
            return result;
        }catch (Exception e) {
            return null;
        }

    }
}
