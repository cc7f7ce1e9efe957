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

    /**
     * The folder with the PortTest class and the program's class folder; the system properties
     * simulator.models.test and simulator.models.classes set them on another machine.
     */
    private static final String TEST = System.getProperty("simulator.models.test", "R:\\javasource\\tmp\\out\\production\\tmp");
    private static final String CLASSES = System.getProperty("simulator.models.classes", "R:\\javasource\\8051Simulator\\classes");

    static {
        try {
            URLClassLoader loader=new URLClassLoader(new URL[]{new File(TEST).toURL(),new File(CLASSES).toURL()});
            Class c = loader.loadClass("simulator.display.models.EmptyModel");
            try {
                c = loader.loadClass("PortTest");
                list.add(c);
            } catch (ClassNotFoundException e) {
                e.printStackTrace(); // the models below are still listed
            }
            File[] files = new File(CLASSES, "simulator/display/models").listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Skips nested and anonymous classes, whose class files contain '$'.
                    return name.toUpperCase().endsWith(".CLASS") && !name.contains("$");
                }
            });

            for (int i = 0; i < files.length; i++) {
                try {
                    c=loader.loadClass("simulator.display.models." + files[i].getName().substring(0, files[i].getName().lastIndexOf('.')));
                } catch (Throwable t) {
                    t.printStackTrace(); // a class that fails to load is skipped
                    continue;
                }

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
            // A missing folder (listFiles returns null) ends the scan; the list keeps whatever was
            // added before.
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
