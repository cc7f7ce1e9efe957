import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

public class WC {
	public static String leer(String text, int number) {
		String is = number + "";
		// Dots pad every line to 78 characters: 2 quotes + text + dots + digits. For "src" and 120
		// that is 70 dots. Throws if text plus digits exceed 76 characters.
		char[] c = new char[70 - text.length() + ((6 - is.length()))];
		Arrays.fill(c, '.');
		return ("\"" + text + "\"" + new String(c) + is);
	}

	public static int filecount(File f) throws IOException {
		int lcount = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String s;
			while ((s = br.readLine()) != null) {
				lcount++;
			}
		}
		return lcount;
	}

	public static int frc(File dir) throws IOException {
		File[] f = dir.listFiles(new FilenameFilter() {// list the .java, .css and .html files in the given folder
					@Override
					public boolean accept(File dir, String name) {
						return (name.toLowerCase().endsWith(".java") 
								|| name.toLowerCase().endsWith(".css")
								|| name.toLowerCase().endsWith(".html"));
					}
				});
		File[] dirs = dir.listFiles();
		int totalCount = 0;
		// Only matching files are counted here; subfolders are handled by the recursion below.
		for (int i = 0; i < f.length; i++) {// add up the line count of each file
			File file = f[i];
			int count = filecount(file);
			totalCount += count;
		}
		for (int i = 0; i < dirs.length; i++) {
			File file = dirs[i];
			if (file.isDirectory()) {
				totalCount += frc(file);
			}
		}
		// Printed after the subdirectories, so nested folders are listed before their parent, and
		// the parent total includes them.
		System.out.println(leer(dir.toString(), totalCount));
		return totalCount;
	}

	public static void main(String[] args) throws IOException {
		frc(new File(".\\src"));
	}
}
