/*
 * Reads a whole file into memory through a FileChannel, using a buffer sized to the channel's
 * length.
 */
package com.elsatro.service.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件读写
 */
public class FileUtils {

    /**
     * 用FileChannel把整个文件读成字节数组
     */
    public static byte[] toByteArray3(String filename) throws IOException {
        File file = new File(filename);
        if (!file.exists()) {
            // A missing file fails early, with the path as the message.
            throw new FileNotFoundException(filename);
        }
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel channel = in.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            // Stops when the buffer is full or a read returns 0 or -1.
            while (buffer.hasRemaining() && channel.read(buffer) > 0) {
                // 读到填满为止
            }
            return buffer.array();
        } finally {
            in.close();
        }
    }
}
