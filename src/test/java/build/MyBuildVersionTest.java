/*
 * Runs MyBuildVersion.main against a src/META-INF/build.property written for each case and reads
 * BuildNumber back. The last dotted part is expected to go up by one, and a missing key or a
 * non-integer last part is expected to end in a BuildException.
 */
package build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

/**
 * Runs in Surefire's scratch working directory, which holds its own src/META-INF/build.property.
 */
public class MyBuildVersionTest {

	private static final File PROPERTY = new File("src/META-INF/build.property");

	@Test
	public void mainBumpsLastPart() throws Exception {
		assertEquals("1.2.10", bump("BuildNumber=1.2.9\n"));
	}

	@Test
	public void missingKeyOrNonIntegerLastPartFails() throws Exception {
		for (String content : new String[] { "Other=1.2.9\n", "BuildNumber=1.2.x\n" }) {
			try {
				bump(content);
				// fail throws an AssertionError rather than a BuildException, so it is not
				// swallowed by the catch below, and it names the content that did not fail.
				fail(content);
			} catch (BuildException e) {
				// The message is passed as the assertion text so that an unexpected message shows
				// up in the failure.
				assertTrue(e.getMessage(), e.getMessage().startsWith("版本号出错"));
			}
		}
	}

	private static String bump(String content) throws Exception {
		PROPERTY.getParentFile().mkdirs();
		Files.write(PROPERTY.toPath(), content.getBytes());
		MyBuildVersion.main(new String[0]);
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(PROPERTY)) {
			props.load(in);
		}
		return props.getProperty("BuildNumber");
	}
}
