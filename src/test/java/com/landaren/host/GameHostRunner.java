package com.landaren.host;

import com.landaren.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Robolectric as the game's host, with the stand-in servers: the app is started from a copy of the
 * packaged resources whose server_env_config.json points every URL of the SDK's URL table at the
 * local stand-in server (https://host/path becomes http://127.0.0.1:port/host/path), and that
 * server is running before the Application starts.
 */
public class GameHostRunner extends RobolectricTestRunner {
    private static Properties properties;
    private static Properties overseasProperties;
    private static Object runningServer;

    /**
     * "key=value" pairs a test class puts into the game's runtime_config.json "ext" (e.g. jar_name),
     * before the game starts. The SDK keeps what it chose at start (the login module's channel) for
     * the life of its sandbox, so such a class also asks for a sandbox of its own (e.g.
     * {@code @Config(instrumentedPackages = ...)} naming a package of its channel).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface RuntimeExt {
        String[] value();
    }

    /**
     * The game is an Unreal game (as is a run of the start example with -Dstart.engine=unreal): its
     * sandbox is packaged without the Unity bridge, so no class of the app can load it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface UnrealGame {
    }

    static final String UNITY_BRIDGE = "com.landaren.torvinor.ComboForUnity";
    private final boolean unreal;

    /**
     * The test class runs the app as its overseas package: the same app whose string combo_sdk_area
     * reads "os" (target/resources-os.ap_, see pom.xml); this build is the China package. A run of
     * the start example asks for it with -Dstart.overseasPackage=true.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface OverseasPackage {
    }

    public GameHostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        unreal = testClass.isAnnotationPresent(UnrealGame.class) || "unreal".equals(System.getProperty("start.engine"));
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration config = super.createClassLoaderConfig(method);
        // the sandbox asks its parent (below) for the Unity bridge, and so gets a sandbox of its own
        return unreal ? new InstrumentationConfiguration.Builder(config).doNotAcquireClass(UNITY_BRIDGE).build() : config;
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        return withoutUnityBridge(() -> super.getSandbox(method));
    }

    @Override
    protected AndroidSandbox getSandboxForSandboxMapping(FrameworkMethod method) {
        return withoutUnityBridge(() -> super.getSandboxForSandboxMapping(method));
    }

    /** A new sandbox's parent is the thread's context class loader: for an Unreal game, one without the Unity bridge. */
    private AndroidSandbox withoutUnityBridge(java.util.function.Supplier<AndroidSandbox> sandbox) {
        if (!unreal) {
            return sandbox.get();
        }
        Thread thread = Thread.currentThread();
        ClassLoader was = thread.getContextClassLoader();
        thread.setContextClassLoader(new ClassLoader(was) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.equals(UNITY_BRIDGE)) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        });
        try {
            return sandbox.get();
        } finally {
            thread.setContextClassLoader(was);
        }
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        if (getTestClass().getJavaClass().isAnnotationPresent(OverseasPackage.class) || Boolean.getBoolean("start.overseasPackage")) {
            return new DefaultManifestFactory(overseasProperties());
        }
        return new DefaultManifestFactory(properties());
    }

    private static synchronized Properties overseasProperties() {
        if (overseasProperties == null) {
            File china = new File(properties().getProperty("android_resource_apk"));
            File local = new File(china.getParentFile(), "standin-os-" + System.getProperty("standin.port") + ".ap_");
            try {
                pointAtStandIns(new File(china.getParentFile(), "resources-os.ap_"), local,
                        "http://127.0.0.1:" + System.getProperty("standin.port") + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            local.deleteOnExit();
            overseasProperties = (Properties) properties().clone();
            overseasProperties.setProperty("android_resource_apk", local.getPath());
        }
        return overseasProperties;
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> server = sandbox.bootstrappedClass(StandInServer.class);
        if (runningServer != null && runningServer.getClass() != server) {
            // another sandbox's server holds the port: hand the port over to this sandbox
            runningServer.getClass().getMethod("shutdown").invoke(null);
        }
        Object current = server.getMethod("get").invoke(null);
        runningServer = current;
        server.getMethod("reset").invoke(current);
        sandbox.bootstrappedClass(com.unity3d.player.UnityPlayer.class).getMethod("clearReceived").invoke(null);
        sandbox.bootstrappedClass(com.landaren.standin.UnrealEngine.class).getMethod("clearReceived").invoke(null);
        sandbox.bootstrappedClass(com.landaren.combo.SDKInternalTracer.class).getField("m__m").set(null, null);
        RuntimeExt ext = method.getMethod().getDeclaringClass().getAnnotation(RuntimeExt.class);
        // a run of the start example names them with -Dstart.runtimeExt="key=value;key=value"
        String start = System.getProperty("start.runtimeExt", "");
        sandbox.bootstrappedClass(GameHost.class).getMethod("runtimeExt", String[].class)
                .invoke(null, (Object) (ext != null ? ext.value() : start.isEmpty() ? new String[0] : start.split(";")));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static synchronized Properties properties() {
        if (properties == null) {
            try {
                properties = new Properties();
                try (InputStream in = GameHostRunner.class.getClassLoader()
                        .getResourceAsStream("com/android/tools/test_config.properties")) {
                    properties.load(in);
                }
                int port = Integer.getInteger("standin.port", 0);
                if (port == 0) {
                    try (ServerSocket socket = new ServerSocket(0)) {
                        port = socket.getLocalPort();
                    }
                    System.setProperty("standin.port", String.valueOf(port));
                }
                File apk = new File(properties.getProperty("android_resource_apk"));
                File local = new File(apk.getParentFile(), "standin-" + port + ".ap_");
                pointAtStandIns(apk, local, "http://127.0.0.1:" + port + "/");
                // the hotfix runtime's patch server is named by a setting of its own, not in the URL table
                System.setProperty("elekto.patch.host", "http://127.0.0.1:" + port + "/elekto.example");
                // the APM (astrolabe) names its hosts in code: this base stands for "https://" in its URLs
                System.setProperty("astrolabe.service.base", "http://127.0.0.1:" + port + "/");
                // the device fingerprint, attribution (aerial) and h5log reporters name their hosts in code too
                System.setProperty("devicefp.service.base", "http://127.0.0.1:" + port + "/");
                System.setProperty("aerial.service.base", "http://127.0.0.1:" + port + "/");
                System.setProperty("h5log.service.base", "http://127.0.0.1:" + port + "/");
                // hoyolink's launch reports name their host in code too
                System.setProperty("hoyolink.service.base", "http://127.0.0.1:" + port + "/");
                local.deleteOnExit();
                properties.setProperty("android_resource_apk", local.getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }

    private static void pointAtStandIns(File apk, File out, String base) throws IOException {
        try (ZipFile zip = new ZipFile(apk); ZipOutputStream os = new ZipOutputStream(new FileOutputStream(out))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data;
                try (InputStream in = zip.getInputStream(entry)) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    in.transferTo(buffer);
                    data = buffer.toByteArray();
                }
                if (entry.getName().equals("assets/server_env_config.json")) {
                    data = new String(data, StandardCharsets.UTF_8).replace("https://", base)
                            .getBytes(StandardCharsets.UTF_8);
                }
                os.putNextEntry(new ZipEntry(entry.getName()));
                os.write(data);
                os.closeEntry();
            }
        }
    }
}
