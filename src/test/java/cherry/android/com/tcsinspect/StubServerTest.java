/*
 * Runs the stub server in a separate JVM and talks to it only over HTTP. A free port is found
 * first and passed in, and the child's first printed line is read before the log-in request is
 * sent.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;

/** The stub server runs on its own (stub.StubServer's main, port from -Dstub.port) and serves a log-in. */
public class StubServerTest {

    @Test
    public void mainServesLogInOnTheGivenPort() throws Exception {
        // Binding port 0 makes the OS pick a free port; the probe is closed again so the child can
        // bind it.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Prefers the class path that Maven Surefire publishes for tests, and falls back to this
        // JVM's own.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process stub = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", classPath, "-Dstub.port=" + port, "stub.StubServer").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // main prints this line only after start has returned, so reading it also waits until
            // the server is listening.
            String banner = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            assertTrue(banner, banner.contains(":" + port + "/api/v1"));

            HttpURLConnection auth = (HttpURLConnection) new URL("http://localhost:" + port + "/api/v1/auth").openConnection();
            auth.setRequestMethod("POST");
            auth.setDoOutput(true);
            try (OutputStream out = auth.getOutputStream()) {
                out.write("{\"email\":\"admin@mail.example\",\"password\":\"PASSWORD_PLACEHOLDER\"}".getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, auth.getResponseCode());
            // The \A delimiter makes the Scanner return the whole body as one token.
            assertTrue(new Scanner(auth.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"auth_token\":\""));
        } finally {
            // The child is killed and awaited whether or not the checks passed.
            stub.destroy();
            stub.waitFor();
        }
    }
}
