/*
 * Lets a test run code that calls System.exit without ending the JVM. A temporary SecurityManager
 * permits every other check but turns an exit request into an exception carrying the status. The
 * previous manager is always put back in finally, whether the code returns, exits or throws.
 */
package com.evdetra.browser.home;

import java.security.Permission;

/** Runs code that ends the process with System.exit, stopping the exit and returning its status. */
final class ExitCatcher {

    private ExitCatcher() {
    }

    private static final class ExitException extends SecurityException {
        final int status;

        ExitException(int status) {
            this.status = status;
        }
    }

    /** The status the code asked to exit with, or null when it returned without exiting. */
    @SuppressWarnings("removal")
    static Integer exitStatusOf(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
        try {
            code.run();
            return null;
        } catch (RuntimeException e) {
            // The exit exception may come wrapped by code in between, so the whole cause chain is
            // searched; any other runtime exception is rethrown unchanged.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ExitException) {
                    return ((ExitException) t).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
