/*
 * Stand-in for Firebase Remote Config, which is not rebuilt here: there is no server, so a fetch
 * completes unsuccessfully and getString answers the defaults set with setDefaultsAsync, else "".
 */
package com.google.android.gms.tasks;

/** A task that is already complete, with a result or an exception. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        // A failed task throws IllegalStateException here; Play services throws
        // RuntimeExecutionException.
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** The task is complete, so the listener runs at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
