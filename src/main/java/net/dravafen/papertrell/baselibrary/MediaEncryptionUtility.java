/*
 * Wraps caller-supplied streams in cipher streams so media is written encrypted and read back
 * decrypted. Both directions take the cipher stream from encryptDecryptUtils.crypto and build the
 * Entity the same way, from the Base64 text of the static key's encoded bytes, so data written
 * through one side can be read through the other. An init method must run before its getter or
 * read, skip or available call. When an init call fails, the exception is printed and the field
 * keeps its earlier value, which is null on the first call; later use of a null stream then throws
 * NullPointerException.
 */
package net.dravafen.papertrell.baselibrary;

import android.util.Base64;

import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaEncryptionUtility {

    OutputStream outputStream;
    InputStream inputStream;
    EncryptDecryptUtils encryptDecryptUtils;

    public MediaEncryptionUtility(EncryptDecryptUtils encryptDecryptUtils) {
        this.encryptDecryptUtils = encryptDecryptUtils;
    }

    public void initEncryptionOutputStream(FileOutputStream stream) throws FileNotFoundException {
        // Buffers the file writes beneath the cipher stream; the caller closes the returned stream
        // to flush the buffer.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(stream);
        try {
            outputStream = encryptDecryptUtils.crypto.getCipherOutputStream(bufferedOutputStream,
                    new Entity(Base64.encodeToString(EncryptDecryptUtils.encriptedKey.getEncoded(), Base64.DEFAULT)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CryptoInitializationException e) {
            e.printStackTrace();
        } catch (KeyChainException e) {
            e.printStackTrace();
        }
    }

    public OutputStream getEncryptionOutputStream() {
        return outputStream;
    }

    public void initDecryptionInputStream(InputStream stream) {
        try {
            inputStream =  encryptDecryptUtils.crypto.getCipherInputStream(stream,
                    new Entity(Base64.encodeToString(EncryptDecryptUtils.encriptedKey.getEncoded(), Base64.DEFAULT)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CryptoInitializationException e) {
            e.printStackTrace();
        } catch (KeyChainException e) {
            e.printStackTrace();
        }
    }

    public int availableDecryptedStream() throws IOException {
        return inputStream.available();
    }

    public void skipDecryptedStream(long bytesToSkip) throws IOException {
        // skip may move past fewer bytes than requested: go on (reading a byte where it moves none)
        // until all are passed or the stream ends.
        while (bytesToSkip > 0) {
            long skipped = inputStream.skip(bytesToSkip);
            if (skipped <= 0 && inputStream.read() == -1) {
                break;
            }
            // Each pass lowers the count by at least one byte, so the loop ends. For example, with
            // 10 to skip, a skip of 4 leaves 6, and then a skip of 0 followed by a successful read
            // leaves 5.
            bytesToSkip -= Math.max(skipped, 1);
        }
    }

    /**
     * Follows the InputStream contract: it returns the number of bytes read, or -1 at the end of
     * the stream.
     */
    public int readDecryptedStream(byte[] buffer, int offset, int length) throws IOException {
        return inputStream.read(buffer, offset, length);
    }

    public InputStream getDecryptedStream() {
        return inputStream;
    }
}
