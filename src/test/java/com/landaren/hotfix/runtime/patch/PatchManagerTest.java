/*
 * Checks how PatchManager.installPatch treats a patch file's signature, giving each manager its
 * own Storage target name. One test signs a patch jar with an RSA key generated through keytool
 * and JarSigner, copies it into a second jar with one extra unsigned entry, and expects only the
 * copy to be refused with PATCH_ERROR_INCOMPLETE. The other feeds a plain text file and checks the
 * returned code, the code the listener receives, that the file is deleted and that no patch is
 * current afterwards.
 */
package com.landaren.hotfix.runtime.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.landaren.hotfix.runtime.PatchJar;
import com.landaren.hotfix.runtime.PatchTarget;
import com.landaren.hotfix.runtime.helper.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {

    @Test
    public void signedPatchWithAnUnsignedEntryBesideItsSignedOnesIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("signed").toFile();
        File unsigned = new File(dir, "unsigned.jar");
        Files.write(unsigned.toPath(), PatchJar.build("3", "1.0.0", PatchTarget.class.getName(), "patched"));
        File keys = new File(dir, "keys.p12");
        // keytool runs as a child process of the running JDK; waitFor blocks until the key store
        // file has been written, since KeyStore.getInstance reads it on the next line.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storepass", "secret", "-alias", "patch", "-keyalg", "RSA", "-dname", "CN=patch").start().waitFor();
        KeyStore store = KeyStore.getInstance(keys, "secret".toCharArray());
        JarSigner signer = new JarSigner.Builder((PrivateKey) store.getKey("patch", "secret".toCharArray()),
                CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(store.getCertificateChain("patch")))).build();
        File signed = new File(dir, "signed.jar");
        File mixed = new File(dir, "mixed.jar");
        try (ZipFile in = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(signed)) {
            // JarSigner writes a copy of the jar with the manifest digests and signature files
            // added.
            signer.sign(in, out);
        }
        // Entries are copied by name and bytes only, so the signature files still cover every
        // class of the signed jar.
        try (ZipFile in = new ZipFile(signed); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(mixed))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(in.getInputStream(entry).readAllBytes());
            }
            // This class has no digest in the signed manifest, so the jar now holds signed and
            // unsigned entries side by side.
            out.putNextEntry(new ZipEntry("com/landaren/hotfix/patch/Extra.class"));
            out.write("not signed".getBytes());
        }

        // The signed jar need not install successfully, it must only not be refused as incomplete;
        // the mixed jar must be.
        assertNotEquals(Patch.PATCH_ERROR_INCOMPLETE, new PatchManager(Storage.targetInstance(context, "signed")).installPatch(context, signed, null));
        assertEquals(Patch.PATCH_ERROR_INCOMPLETE, new PatchManager(Storage.targetInstance(context, "mixed")).installPatch(context, mixed, null));
    }

    @Test
    public void unsignedPatchIsRefusedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "patch.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a signed patch".getBytes());
        }
        PatchManager manager = new PatchManager(Storage.targetInstance(context, "test"));
        // A one-element array lets the anonymous listener store the code, since an inner class can
        // only capture effectively final locals.
        final int[] reported = {-1};
        manager.setPatchActionListener(new PatchManager.IPatchActionListener() {
            public void onPatchInstalled(int result) { reported[0] = result; }
            public void onPatchUninstall() { }
            public void onPatchDegrade() { }
        });

        int code = manager.installPatch(context, file, null);

        assertEquals(Patch.PATCH_ERROR_INCOMPLETE, code);
        // The code returned and the code passed to onPatchInstalled must be the same.
        assertEquals(code, reported[0]);
        // A refused file is removed from the cache dir, and no patch becomes current.
        assertFalse(file.exists());
        assertNull(manager.currentPatch());
    }
}
