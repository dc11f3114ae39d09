package com.gallatia.deluxe.testutil;

import java.security.Permission;

/** Runs code that ends the process and refuses its System.exit, so that the test run goes on. */
public final class NoExit {

    /** True when the code tried to exit. */
    public static boolean tried(Runnable code) {
        SecurityManager saved = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            return false;
        } catch (SecurityException refused) {
            return true;
        } finally {
            System.setSecurityManager(saved);
        }
    }
}
