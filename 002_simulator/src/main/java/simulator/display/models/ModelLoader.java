package simulator.display.models;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

public class ModelLoader {
    /**
     * Model classes found when this class loads, in the order found. PortTest comes first.
     */
    private static ArrayList<Class<? extends PortModel>> list=new ArrayList<Class<? extends PortModel>>();

    static {
        try {
            URLClassLoader loader=new URLClassLoader(new URL[]{new File("R:\\javasource\\tmp\\out\\production\\tmp").toURL(),new File("R:\\javasource\\8051Simulator\\classes").toURL()});
            Class c = loader.loadClass("simulator.display.models.EmptyModel");
            c = loader.loadClass("PortTest");
            list.add(c);
            File[] files = new File("R:\\javasource\\8051Simulator\\classes\\simulator\\display\\models").listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Skips nested and anonymous classes, whose class files contain '$'.
                    return name.toUpperCase().endsWith(".CLASS") && !name.contains("$");
                }
            });

            for (int i = 0; i < files.length; i++) {
                c=loader.loadClass("simulator.display.models." + files[i].getName().substring(0, files[i].getName().lastIndexOf('.')));

                // Walks the whole superclass chain, so indirect subclasses count too; PortModel
                // itself is not listed. The == test relies on parent-first delegation resolving
                // PortModel to the same class.
                Class sc = c.getSuperclass();
                while (sc != null) {
                    if (sc == PortModel.class) list.add(c);
                    sc = sc.getSuperclass();
                }
            }
        } catch (Throwable t) {
            // Any failure ends the scan, including a missing directory where listFiles returns
            // null. The list keeps whatever was added before.
            t.printStackTrace();
        }
    }

    public static int getCount() {
        return list.size();
    }

    /**
     * i must be in 0..getCount()-1.
     */
    public static Class<? extends PortModel> get(int i) {
        return list.get(i);
    }
}
