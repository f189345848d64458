package com.landaren.hotfix.runtime.patch;

/**
 * The hotfix hook every patched class holds in its static field {@code m__m}: a loaded patch sets it
 * (see {@link Patch}), and a method whose index it redirects runs the patch's body instead of its own.
 */
public interface RuntimeDirector {
    boolean isRedirect(int index);

    Object invocationDispatch(int index, Object receiver, Object... args);
}
