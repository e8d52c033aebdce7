// Stand-in for the exe4j launcher runtime: see the class comment below.
package com.exe4j;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EventListener;

/**
 * Stand-in for the exe4j launcher runtime's Controller, with only what the notification viewer
 * calls: the single-instance listener. The stand-in launcher (a start script) sets the system
 * property exe4j.startupPortFile; the listener then waits on a localhost port written to that file,
 * and each line a later start sends there is handed to startupPerformed. Without the property no
 * later start can reach the program, so nothing is ever reported.
 */
public class Controller {

    public interface StartupListener extends EventListener {
        void startupPerformed(String parameters);
    }

    public static void registerStartupListener(final StartupListener listener) {
        String portFile = System.getProperty("exe4j.startupPortFile");
        if (portFile == null) {
            return;
        }
        try {
            final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
            File file = new File(portFile);
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), Integer.toString(server.getLocalPort()).getBytes(StandardCharsets.US_ASCII));
            file.deleteOnExit();
            Thread thread = new Thread("exe4j startup listener") {
                public void run() {
                    while (true) {
                        try (Socket s = server.accept();
                             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                            String line = in.readLine();
                            listener.startupPerformed(line == null ? "" : line);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
