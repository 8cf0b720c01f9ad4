/*
 * Loads classes from .class files under one directory. A name already loaded here, or one the
 * system class loader can supply, is returned as is. Otherwise the dotted name is turned into a
 * relative file path, the whole file is read, and its bytes are defined as a class, which is
 * resolved when asked.
 */
package py3d.bridge.routing;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileClassLoader extends ClassLoader {
    private String classPath;

    public FileClassLoader(String inPath) {
        super();
        classPath = inPath;
    }

    @Override
    protected Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // The lookup uses the class name alone, which matches the name a class was defined under.
        Class newClass = findLoadedClass(className);
        if (newClass == null) {
            try {
                // Any failure here is swallowed, so lookup falls through to the directory search
                // below.
                newClass = findSystemClass(className);
            }
            catch (Exception e) {
            }
        }
        if (newClass == null) {
            byte data[];
            // Example: a.b.C becomes a/b/C.class using the platform separator, and readClassBytes
            // resolves it against classPath.
            String fileName = className.replace('.', File.separatorChar) + ".class";
            try {
                data = readClassBytes(fileName);
                // Passing a null name lets defineClass take the class name from the bytes
                // themselves.
                newClass = defineClass(null, data, 0, data.length);
                if (newClass == null) {
                    throw new ClassFormatError("Error reading file: " + fileName);
                }
            }
            catch (IOException e) {
                // A missing or unreadable file is reported as ClassNotFoundException, keeping the
                // loadClass contract.
                throw new ClassNotFoundException("Error reading file: " + fileName);
            }
        }
        if (resolve) {
            resolveClass(newClass);
        }
        return newClass;
    }

    private byte[] readClassBytes(String fileName) throws IOException {
        byte[] classBytes;
        File f = new File(classPath, fileName);
        // The buffer is sized from the file length, and readFully throws an IOException if fewer
        // bytes arrive.
        classBytes = new byte[(int) f.length()];
        FileInputStream s = new FileInputStream(f);
        DataInputStream t = new DataInputStream(s);
        t.readFully(classBytes);
        t.close();
        return classBytes;
    }
}
