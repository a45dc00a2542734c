/*
 * Thread that drains a process stream line by line and logs each line at error level under the
 * given tag, then closes the stream once the end is reached or a read fails.
 */
package com.brivevo.securesurf.process;

import com.brivevo.securesurf.common.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ErrorStreamPump extends Thread {

    private InputStream stream = null;
    private String tag = null;

    public ErrorStreamPump(InputStream stream, String tag) {
        this.stream = stream;
        this.tag = tag;
    }

    @Override
    public void run() {
        // The reader decodes with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        try {
            String line = null;
            // readLine returns null only at end of stream, so the loop runs until the other side
            // closes; reading continuously keeps a child process from stalling on a full pipe.
            while ((line = r.readLine()) != null) {
                AppLogger.error(tag, "error stream line: " + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
