/*
 * Checks the version-generating Ant build against compiled results: each case produces a Project
 * source file, compiles it into a fresh temporary folder, loads it in an isolated class loader and
 * calls its static getBuildVersion. One test runs the build.xml default target twice, and the
 * other drives the BuildVersion task directly through Ant's attribute introspection. Both share
 * one Ant Project that setUp initialises, and both rely on setUp clearing .txt files first so that
 * expected counts start at 1.
 */
package build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.IntrospectionHelper;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs in Surefire's scratch working directory, where the tasks write their files.
 */
public class BuildVersionTest
{
  private final org.apache.tools.ant.Project ant = new org.apache.tools.ant.Project();

  @Before
  public void setUp()
  {
    // Runs before each test, so results such as the first 0.0.1 do not depend on .txt files left
    // by earlier tests.
    for (File file : new File(".").listFiles())
    {
      if (file.getName().endsWith(".txt"))
      {
        file.delete();
      }
    }
    ant.init();
  }

  @Test
  public void defaultTargetRegeneratesProjectAndBumpsBuildProperty() throws Exception
  {
    new File("src/main/java/build").mkdirs();
    new File("src/META-INF").mkdirs();
    Files.write(Paths.get("src/META-INF/build.property"), "BuildNumber=1.0.0\n".getBytes());
    // Reads build.xml from the basedir system property, while the folders and files above are
    // relative to the working directory.
    ProjectHelper.configureProject(ant, new File(System.getProperty("basedir"), "build.xml"));

    ant.executeTarget(ant.getDefaultTarget());
    // Two runs of the default target give 0.0.1 and then 0.0.2, and BuildNumber goes from 1.0.0 to
    // 1.0.2.
    assertEquals("0.0.1", compiledBuildVersion("src/main/java/build/Project.java", "build.Project"));
    ant.executeTarget(ant.getDefaultTarget());
    assertEquals("0.0.2", compiledBuildVersion("src/main/java/build/Project.java", "build.Project"));
    assertTrue(new String(Files.readAllBytes(Paths.get("src/META-INF/build.property")))
        .contains("BuildNumber=1.0.2"));
  }

  @Test
  public void countersPackageFoldersAndMissingOutputFolder() throws Exception
  {
    new File("out/a/b").mkdirs();
    // The last part is expected to count separately per leading pair: 0.0.1, then 2.0.1 and 0.5.1
    // each start at 1, and a return to version 0 gives 0.0.2.
    assertEquals("0.0.1", generate("version", "0"));
    assertEquals("2.0.1", generate("version", "2"));
    assertEquals("0.5.1", generate("revision", "5"));
    assertEquals("0.0.2", generate("version", "0"));
    try
    {
      generate("baseDir", "missing");
      fail("no BuildException");
    } catch (BuildException expected)
    {
    }
  }

  /** Runs buildversion for package a.b into out with one attribute set as Ant sets it. */
  private String generate(String attribute, String value) throws Exception
  {
    BuildVersion task = new BuildVersion();
    task.setProject(ant);
    // Sets the attribute strings by name, as Ant would from XML, so the task's setters and type
    // conversion are exercised.
    IntrospectionHelper helper = IntrospectionHelper.getHelper(BuildVersion.class);
    helper.setAttribute(ant, task, "baseDir", "out");
    helper.setAttribute(ant, task, "packageName", "a.b");
    helper.setAttribute(ant, task, attribute, value);
    task.execute();
    return compiledBuildVersion("out/a/b/Project.java", "a.b.Project");
  }

  private static String compiledBuildVersion(String source, String className) throws Exception
  {
    File classes = Files.createTempDirectory(Paths.get("."), "classes").toFile();
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
        classes.getPath(), source));
    // A null parent and a new loader for each call mean the class comes from the just-compiled
    // folder, never from the test class path or an earlier load.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null))
    {
      return (String)loader.loadClass(className).getMethod("getBuildVersion").invoke(null);
    }
  }
}
