// Starts the stub services (see ServiceReplacement, TwitterReplacement and README) before the
// first test of a `mvn test` run, in the test JVM; they stop with it. The TLS key of the Twitter
// replacement is made by keytool during the build (pom.xml).
package servicestub;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * A JUnit run listener that starts both stubs before any test runs.
 */
public class StartServices extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		ServiceReplacement.start(new File("stubs/data"), 80);
		TwitterReplacement.start(new File("stubs/data/twitter.json"), new File("target/stub-tls.p12"), 443);
	}
}
