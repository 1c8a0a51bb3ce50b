/*
 * Ant task that reads the BuildNumber property from src/META-INF/build.property, adds one to its
 * last dot-separated segment, and writes the properties back to the same file.
 */
package build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;

public class MyBuildVersion extends BuildVersion {

	@Override
	public void execute() throws BuildException {
		
		Properties props=new Properties();
		
		
		try {
			
			try (InputStream in=new FileInputStream(new File("src/META-INF/build.property"))) {
				props.load(in);
			}
			// A missing key makes get return null, so toString throws; the catch below turns that
			// into a BuildException.
			String verstr=props.get("BuildNumber").toString();
			String[] verstrs=verstr.split("\\.");
			// Example: "1.2.9" splits into "1", "2", "9", so small becomes 10 and result becomes
			// "1.2.10".
			Integer small=Integer.parseInt(verstrs[verstrs.length-1]);
			small=small+1;
			
			// 只把最后一段加一，其余各段原样保留
			String result="";
			for(int i=0;i<verstrs.length;i++){
				if(i==verstrs.length-1){
					result=result+small;
				}else{
					result=result+verstrs[i]+".";
				}
			}
			props.setProperty("BuildNumber",result);
			try (OutputStream out=new FileOutputStream(new File("src/META-INF/build.property"))) {
				props.store(out, "");
			}
			
			
		} catch (Exception e) {
			throw new BuildException("版本号出错"+e.getMessage(), e);
		}
		
		System.out.println("BuildNumber");
	}

	/**
	 * Runs the task without Ant, so the file path resolves against the current working directory.
	 */
	public static void main(String[] args)
	{
		MyBuildVersion obj = new MyBuildVersion();
		obj.execute();
	}
}
