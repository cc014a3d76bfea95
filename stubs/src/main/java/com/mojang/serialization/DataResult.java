// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.DataResult: a plain replacement written from this mod's callers.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Either a value, or an error message with an optional partial value. */
public class DataResult<R> {
    private final R value;
    private final Supplier<String> message;
    private final R partial;

    private DataResult(R value, Supplier<String> message, R partial) {
        this.value = value;
        this.message = message;
        this.partial = partial;
    }

    /**
     * Unlike DataFixerUpper, where every result also carries a Lifecycle (and success gives an
     * experimental one), this stub tracks no lifecycle, so no lifecycle methods exist here.
     */
    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, Objects.requireNonNull(message), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(null, Objects.requireNonNull(message), partialResult);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message, partial)) : Optional.empty();
    }

    /** The value, or on error the partial value after telling {@code onError} the message. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isSuccess()) {
            return Optional.ofNullable(value);
        }
        onError.accept(message.get());
        return Optional.ofNullable(partial);
    }

    public Optional<R> resultOrPartial() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.ofNullable(partial);
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (isError()) {
            throw exceptionSupplier.apply(message.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (isSuccess()) {
            return success(function.apply(value));
        }
        return new DataResult<>(null, message, partial == null ? null : function.apply(partial));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (isSuccess()) {
            return function.apply(value);
        }
        if (partial == null) {
            return new DataResult<>(null, message, null);
        }
        DataResult<T> second = function.apply(partial);
        Supplier<String> first = message;
        if (second.isSuccess()) {
            return new DataResult<>(null, first, second.value);
        }
        return new DataResult<>(null, () -> first.get() + "; " + second.message.get(), second.partial);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        if (isSuccess()) {
            return this;
        }
        Supplier<String> original = message;
        return new DataResult<>(null, () -> function.apply(original.get()), partial);
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]"
                : "DataResult.Error['" + message.get() + "'" + (partial != null ? ": " + partial : "") + "]";
    }

    /** The error side of a result. */
    public static final class Error<R> {
        private final Supplier<String> messageSupplier;
        /**
         * The real Error is a record whose partialValue() hands back the partial value; this stub
         * stores the partial value but exposes no accessor for it.
         */
        private final R partialValue;

        Error(Supplier<String> messageSupplier, R partialValue) {
            this.messageSupplier = messageSupplier;
            this.partialValue = partialValue;
        }

        public String message() {
            return messageSupplier.get();
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "']";
        }
    }
}
