/*
 * Scrambles or restores a file in place by XOR-ing up to its first 1024 bytes with a mask that
 * depends on byte position. Calls must go in order: openFile, then coding or Recoding, then
 * closeFile.
 */
package com.garvavia.shian.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 下载完的视频在原文件上加密：文件头与固定掩码异或，播放器无法直接读取；
 * 异或两次即还原，所以Recoding与coding做同一操作
 */
public class VideoRandomFile {

    private static final int HEAD_LENGTH = 1024;
    private final String path;
    private RandomAccessFile file;

    public VideoRandomFile(String path) {
        this.path = path;
    }

    public void openFile() throws IOException {
        // "rw" would create a missing file
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        file = new RandomAccessFile(path, "rw");
    }

    /** 加密 */
    public void coding() throws IOException {
        xorHead();
    }

    /** 解密 */
    public void Recoding() throws IOException {
        xorHead();
    }

    public void closeFile() throws IOException {
        file.close();
    }

    private void xorHead() throws IOException {
        // A file shorter than 1024 bytes is processed whole, and an empty file reads and writes
        // nothing.
        byte[] head = new byte[(int) Math.min(HEAD_LENGTH, file.length())];
        file.seek(0);
        file.readFully(head);
        for (int i = 0; i < head.length; i++) {
            // The mask byte is 0xA5 ^ i cut to 8 bits, for example 0xA5 at position 0 and 0xA4 at
            // position 1, so it repeats every 256 bytes.
            head[i] ^= (byte) (0xA5 ^ i);
        }
        // Seeking back to the start makes the write replace the bytes just read instead of landing
        // after them.
        file.seek(0);
        file.write(head);
    }
}
