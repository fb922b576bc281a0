// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * The supplier is called at once here, whereas DataFixerUpper keeps it and builds the message
     * only when asked.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message.get());
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return message == null ? Optional.empty() : Optional.of(new Error<>(message, Optional.ofNullable(value)));
    }

    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return value;
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (message != null) throw exception.apply(message);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (message != null) return new DataResult<>(value == null ? null : function.apply(value), message);
        return new DataResult<>(function.apply(value), null);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        // An error's partial value is dropped here; DataFixerUpper passes it on to the function.
        if (message != null) return new DataResult<>(null, message);
        return function.apply(value);
    }

    public DataResult<R> mapError(Function<String, String> function) {
        return message == null ? this : new DataResult<>(value, function.apply(message));
    }

    @Override
    public String toString() {
        return message == null ? "DataResult[" + value + "]" : "DataResult.Error[" + message + "]";
    }

    public record Error<R>(String message, Optional<R> partialValue) {
    }
}
