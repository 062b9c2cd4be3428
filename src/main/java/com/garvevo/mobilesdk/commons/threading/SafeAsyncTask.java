package com.garvevo.mobilesdk.commons.threading;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A Safe alternative for AsyncTask. This one executes AsyncTask using
 * the Java Executors approach and wraps every task with SafeTask class, having all the methods wrapped with
 * SafeRunnable class. Note that you still have to be careful in execution of your background task as exceptions can
 * still make your app to crash and execution of the SafeAsyncTask to end.
 * 
 * 
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Progress> The type of the progress units published during the background computation.
 */
public abstract class SafeAsyncTask<Params, Progress> {
    /**
     * Shared by every SafeAsyncTask in the process, so at most 10 background bodies run at once.
     * Further tasks wait in the pool's queue until a thread is free.
     */
    private static final int THREAD_POOL_SIZE = 10;
    private static final String THREAD_NAME_PATTERN = "SafeAsyncTaskThread ";
    private static Executor SAFE_THREAD_POOL_EXECUTOR;
    private static int threadCounter = 0;

    static {
        SAFE_THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
            public Thread newThread(final Runnable r) {
                // Threads are named "SafeAsyncTaskThread 0", "SafeAsyncTaskThread 1" and so on.
                // The number grows only when the pool creates a thread.
                return new Thread(r, THREAD_NAME_PATTERN + (threadCounter++));
            }
        });
    }

    /**
     * This is the real AsyncTask. Each callback forwards to the outer class inside a SafeRunnable,
     * so an Exception thrown by an override is logged instead of leaving the AsyncTask callback.
     */
    private class SafeTask extends AsyncTask<Params, Progress, Void> {

        @Override
        protected Void doInBackground(final Params... params) {
            SafeRunnable safeRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    // If the subclass body throws an Exception, it is caught here. This method
                    // still returns normally, so onPostExecute runs unless the task was cancelled.
                    // Errors are not caught.
                    SafeAsyncTask.this.doInBackground(params);
                }
            };

            safeRunnable.run();
            // The result type is Void, so onPostExecute and onCancelled(Void) always receive null.
            return null;

        }

        @Override
        protected void onCancelled() {
            SafeRunnable safeRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onCancelled();
                }
            };
            safeRunnable.run();
        }

        @Override
        protected void onCancelled(final Void result) {
            SafeRunnable safeRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onCancelled(result);
                }
            };
            safeRunnable.run();
        }

        @Override
        protected void onPostExecute(final Void result) {
            SafeRunnable safeRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Perform the post processing back on UI thread
                    SafeAsyncTask.this.onPostExecute(result);
                }
            };
            safeRunnable.run();

        }

        @Override
        protected void onPreExecute() {
            SafeRunnable safeRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onPreExecute();
                }
            };
            safeRunnable.run();

        }

        @Override
        protected void onProgressUpdate(final Progress... values) {
            SafeRunnable safeRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onProgressUpdate(values);
                }
            };
            safeRunnable.run();

        }

        /**
         * Delegate method to the protected one.
         * @param values Progress values array.
         */
        public final void publishTheProgress(final Progress... values) {
            // AsyncTask.publishProgress is protected final. This public wrapper lets the outer
            // class reach it.
            publishProgress(values);
        }
    }

    /**
     * There is one delegate per instance, created with the object. AsyncTask runs only once, so a
     * second execute on the same SafeAsyncTask throws IllegalStateException.
     */
    private SafeTask delegate = new SafeTask();

    /**
     * Delegator for the same method in AsyncTask class.
     * @param params The parameters of the task.
     * @return This instance of AsyncTask.
     */
    public final AsyncTask<Params, Progress, Void> execute(final Params... params) {
        // From Honeycomb on, the platform's default executor runs tasks one at a time. Passing the
        // shared pool lets up to 10 run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return delegate.executeOnExecutor(SAFE_THREAD_POOL_EXECUTOR, params);
        } else {
            return delegate.execute(params);
        }
    }

    /**
     * Delegator for the same method in AsyncTask class.
     * @param values Progress values array.
     */
    public void publishProgress(final Progress... values) {
        // Meant to be called from doInBackground. onProgressUpdate then runs later on the UI
        // thread with these values.
        delegate.publishTheProgress(values);
    }


    /**
     * Delegator for the same method in AsyncTask class.
     * @param mayInterruptIfRunning if the thread executing this task should be interrupted; otherwise, in-progress
     *   tasks are allowed to complete
     * @return false if the task could not be cancelled, typically because it has already completed normally;
     *   true otherwise
     */
    public boolean cancel(final boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    /**
     * Delegator for the same method in AsyncTask class.
     * @return true if this task was cancelled before it completed normally
     */
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    /**
     * Delegator for the same method in AsyncTask class.
     * @return Current status of task processing.
     */
    public AsyncTask.Status getStatus() {
        return delegate.getStatus();
    }

    /**
     * Delegator for the same doInBackground method.
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
    protected abstract Void doInBackground(final Params... params);

    /**
     * Delegator for the same onCancelled method.
     */
    protected void onCancelled() { }

    /**
     * Delegator for the same onCancelled method.
     * @param result The result, returned by doInBackground method
     */
    protected void onCancelled(final Void result) { }

    /**
     * Delegator for the same onPostExecute method.
     * @param result The result, returned by doInBackground method
     */
    protected void onPostExecute(final Void result) { }

    /**
     * Delegator for the same onPreExecute method.
     */
    protected void onPreExecute() { }

    /**
     * Delegator for the same onProgressUpdate method.
     * @param values Progress values array.
     */
    protected void onProgressUpdate(final Progress... values) { }

}
