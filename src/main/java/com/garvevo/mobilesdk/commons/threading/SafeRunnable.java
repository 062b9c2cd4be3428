package com.garvevo.mobilesdk.commons.threading;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.lang.reflect.Method;

/**
 * Extendable class for Runnable interface. Used to hide the exception from the application so if an exception happens
 * it will not crash.
 * 
 * 
 */
public abstract class SafeRunnable implements Runnable {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SafeRunnable.class);

    /**
     * This method is final so subclasses cannot skip the catch. Only Exception is caught; Errors
     * still propagate.
     */
    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Handles an exception.
     * @param e exception which was thrown.
     */
    protected final void handleException(final Exception e) {
        boolean onExceptionDefined;

        // Check if onExcpetion is defined
        try {
            // getMethod also finds inherited public methods. The declaring class is SafeRunnable
            // only when no subclass overrides onException.
            Method onExceptionMethod = this.getClass()
                    .getMethod("onException", new Class[] {Exception.class });

            // Some subclass has onException defined
            onExceptionDefined = !onExceptionMethod.getDeclaringClass().equals(SafeRunnable.class);

            if (onExceptionDefined) {
                // When a subclass handles the exception, it is not logged here.
                onException(e);
                return;
            }
        } catch (Exception e1) {
            // If the lookup itself fails, both the lookup failure and the original exception are
            // logged.
            LOGGER.e("Runnable encountered an exception.", e1);
        }

        LOGGER.e("Runnable encountered an exception.", e);
    }

    /**
     * Method which should replace the run in Runnable instances.
     */
    public abstract void safeRun();

    /**
     * Handle to prevent the exceptions from crashing the application.
     * @param e Exception which was thrown in the safeRun.
     */
    public void onException(final Exception e) { }
}
