/*
 * Produces the bytes of a patch jar for hotfix tests. It writes two Java sources into a fresh temp
 * folder and compiles them with the JDK's compiler against the folder holding the SDK's compiled
 * classes. It then packs the two resulting class files into an in-memory jar. The meta class maps
 * targetClass to the director class, and the director class answers only index 0.
 */
package com.landaren.hotfix.runtime;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Builds a patch file as the patch tool would: a jar with the patch's PatchMetaInfo
 * (com.landaren.hotfix.patch.PatchDispatcherImpl) and one RuntimeDirector that redirects index 0
 * of the target class to return the given text.
 */
public final class PatchJar {
    /**
     * Static helpers only; never instantiated.
     */
    private PatchJar() {
    }

    /**
     * version, targetAppVersion, targetClass and redirectResult are spliced into the Java source
     * text as they stand. version also ends the class name, so "2" gives Fix2, while "1.0" gives
     * Fix1.0, which fails to compile and throws below.
     */
    public static byte[] build(String version, String targetAppVersion, String targetClass, String redirectResult) throws Exception {
        File dir = Files.createTempDirectory("patch").toFile();
        File src = new File(dir, "com/landaren/hotfix/patch");
        src.mkdirs();
        write(new File(src, "PatchDispatcherImpl.java"),
                "package com.landaren.hotfix.patch;\n"
                        + "public class PatchDispatcherImpl implements com.landaren.hotfix.runtime.patch.PatchMetaInfo {\n"
                        + "  public String version() { return \"" + version + "\"; }\n"
                        + "  public String targetVersion() { return \"" + targetAppVersion + "\"; }\n"
                        + "  public int customSuccessCode() { return 0; }\n"
                        + "  public java.util.Map<String, String> loadPatchDeliverInfo() {\n"
                        + "    return java.util.Collections.singletonMap(\"" + targetClass + "\", \"com.landaren.hotfix.patch.Fix" + version + "\");\n"
                        + "  }\n"
                        + "}\n");
        // invocationDispatch ignores index, receiver and args, so every redirected call returns
        // redirectResult.
        write(new File(src, "Fix" + version + ".java"),
                "package com.landaren.hotfix.patch;\n"
                        + "public class Fix" + version + " implements com.landaren.hotfix.runtime.patch.RuntimeDirector {\n"
                        + "  public boolean isRedirect(int index) { return index == 0; }\n"
                        + "  public Object invocationDispatch(int index, Object receiver, Object... args) { return \"" + redirectResult + "\"; }\n"
                        + "}\n");
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Null streams send compiler diagnostics to the standard streams. getSystemJavaCompiler
        // returns null without a JDK.
        int rc = compiler.run(null, null, null, "-d", dir.getPath(), "-cp", classRoot(), "--release", "17",
                new File(src, "PatchDispatcherImpl.java").getPath(), new File(src, "Fix" + version + ".java").getPath());
        if (rc != 0) {
            throw new IllegalStateException("patch sources do not compile");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The jar must be closed, writing its central directory, before toByteArray at the end
        // reads the bytes.
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            // Entry paths match the package, so the name in loadPatchDeliverInfo resolves.
            for (String name : Arrays.asList("PatchDispatcherImpl.class", "Fix" + version + ".class")) {
                jar.putNextEntry(new JarEntry("com/landaren/hotfix/patch/" + name));
                jar.write(Files.readAllBytes(new File(src, name).toPath()));
                jar.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The folder of compiled SDK classes that the patch compiles against. */
    private static String classRoot() throws Exception {
        // For example, a resource at
        // /x/classes/com/landaren/hotfix/runtime/patch/RuntimeDirector.class yields /x/classes/.
        // url.toURI into File needs a file: URL, not a class inside a jar.
        String name = RuntimeDirector.class.getName().replace('.', '/') + ".class";
        URL url = RuntimeDirector.class.getClassLoader().getResource(name);
        String path = new File(url.toURI()).getPath();
        return path.substring(0, path.length() - name.length());
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
