/*
 * Walks the directory tree from the working directory and counts lines in entries whose names end
 * in .java, in any case. It prints one line per file and one per directory, with the count pushed
 * to a fixed column by dots. A directory's total includes all its subdirectories.
 */
import java.io.File;

public class WC {
	
    public static String leer(String l, int i) {
	// The output is 2 + len + (70 - len) + (6 - d) + d = 78 characters unless clamped. For
	// example, a name of 8 chars and a count of 120 give 65 dots.
	String ii = i+"";
	// pad with dots to a fixed width; long names get no padding
	char dyns[] = new char[Math.max(0, 70-l.length() + (6-ii.length()))];
	java.util.Arrays.fill(dyns, '.');
	 return "\""+l+"\""+(new String(dyns))+ii;
    }

	
	public static int filecount(File f) throws java.io.IOException {
		
		String thisLine;
		int lcount = 0;
		java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(f));
		try {
			// readLine drops line terminators, so a last line with no trailing newline still
			// counts.
			while ((thisLine = br.readLine()) != null) 
				lcount ++;		
		} finally {
			br.close();
		}
		System.out.println(leer(f.toString(), lcount));

		return lcount;
	}
	public static int dircount(File d) throws java.io.IOException {
		
		File files[] = d.listFiles(new java.io.FilenameFilter() {
				public boolean accept(File dir, String name) {
				    return name.toLowerCase().
							endsWith(".java");
				}
				});
		// This unfiltered listing is used only to find subdirectories to recurse into.
		File dirf[] = d.listFiles();
		int totalCount = 0;
		for(int i=0; i<files.length; i++) {
			File f = files[i];
			totalCount += filecount(f);
		}
		for(int i=0; i<dirf.length; i++) {
			File f = dirf[i];
			if (f.isDirectory())
				totalCount += dircount(f);
		}
		// A directory is printed after its contents, so the output is in post-order.
		System.out.println(leer(d.toString(), totalCount));
		return totalCount;
	}
	public static void main(String argv[]) 
			throws java.io.IOException {
			dircount(new File("."));
	}
}
