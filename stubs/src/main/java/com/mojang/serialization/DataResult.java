// Stand-in for Mojang DataFixerUpper (codecs): DataResult, a value or an error message, where an error may
// still carry a partial value (as DFU's does: ranges keep the value, lists keep what they read).
package com.mojang.serialization;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * No Lifecycle is carried, unlike DataFixerUpper's DataResult.
 */
public class DataResult<R> {
    private final R value;
    private final PartialResult<R> error;

    private DataResult(R value, PartialResult<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.empty()));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.of(partialResult)));
    }

    public Optional<R> result() { return error == null ? Optional.of(value) : Optional.empty(); }

    public Optional<PartialResult<R>> error() { return Optional.ofNullable(error); }

    /** The value, or the partial value of an error. */
    private Optional<R> any() { return error == null ? Optional.of(value) : error.partialResult; }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error == null) return success(function.apply(value));
        return new DataResult<>(null, new PartialResult<>(error.message, error.partialResult.map(function)));
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (error == null) return function.apply(value);
        if (error.partialResult.isEmpty()) return new DataResult<>(null, new PartialResult<>(error.message, Optional.empty()));
        DataResult<R2> second = function.apply(error.partialResult.get());
        if (second.error == null) return new DataResult<>(null, new PartialResult<>(error.message, Optional.of(second.value)));
        return new DataResult<>(null, new PartialResult<>(append(error.message, second.error.message), second.error.partialResult));
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        if (error == null) return this;
        Supplier<String> message = error.message;
        return new DataResult<>(null, new PartialResult<>(() -> function.apply(message.get()), error.partialResult));
    }

    public DataResult<R> setPartial(R partial) {
        return error == null ? this : new DataResult<>(null, new PartialResult<>(error.message, Optional.of(partial)));
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.of(value);
        onError.accept(error.message());
        return error.partialResult;
    }

    /**
     * Combines results in order: a success when all succeed, else an error joining their messages with
     * "; ", with a partial value when every result has a value.
     */
    public static <R> DataResult<R> all(List<? extends DataResult<?>> results, Function<List<Object>, R> combine) {
        List<Object> values = new java.util.ArrayList<>();
        Supplier<String> message = null;
        boolean complete = true;
        for (DataResult<?> r : results) {
            if (r.error != null) message = message == null ? r.error.message : append(message, r.error.message);
            Optional<?> v = r.any();
            if (v.isPresent()) values.add(v.get());
            else complete = false;
        }
        if (message == null) return success(combine.apply(values));
        return new DataResult<>(null, new PartialResult<>(message, complete ? Optional.of(combine.apply(values)) : Optional.empty()));
    }

    private static Supplier<String> append(Supplier<String> a, Supplier<String> b) { return () -> a.get() + "; " + b.get(); }

    @Override public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "'"
                + error.partialResult.map(p -> ": " + p).orElse("") + "]";
    }

    public static final class PartialResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partialResult;

        PartialResult(Supplier<String> message, Optional<R> partialResult) {
            this.message = message;
            this.partialResult = partialResult;
        }

        public String message() { return message.get(); }

        public Optional<R> partialResult() { return partialResult; }

        @Override public String toString() { return "DynamicException[" + message() + " " + partialResult + "]"; }
    }
}
