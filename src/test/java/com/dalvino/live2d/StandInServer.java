package com.dalvino.live2d;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the stand-in server (stubs/server/StubServer.java) over a data folder on port 80, where
 * the app's .example hosts resolve (src/test/resources/hosts), and stops it. Waits until it
 * listens; while another run holds the port, tries again for up to a minute.
 */
public final class StandInServer {

    private static Process process;

    public static void start(File dataDir) throws IOException, InterruptedException {
        stop();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            process = new ProcessBuilder(java, "stubs/server/StubServer.java", dataDir.getAbsolutePath(), "80")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line != null && line.startsWith("listening")) {
                return;
            }
            stop();
            if (System.currentTimeMillis() > end) {
                throw new IOException("stand-in server did not start");
            }
            Thread.sleep(1000);
        }
    }

    public static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }
}
