// Stand-in for the Play services task result (Play services not rebuilt): a finished task that
// holds either a result or a failure.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception failure;

    private Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> Task<T> forFailure(Exception failure) {
        return new Task<>(null, failure);
    }

    public <X extends Throwable> T getResult(Class<X> failureType) throws X {
        if (this.failure != null) {
            if (failureType.isInstance(this.failure)) {
                throw failureType.cast(this.failure);
            }
            throw new IllegalStateException(this.failure);
        }
        return this.result;
    }
}
