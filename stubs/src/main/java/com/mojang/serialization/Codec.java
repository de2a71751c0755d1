// Stand-in for Mojang DataFixerUpper (codecs): Codec, decodes and encodes a value in any DynamicOps format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public interface Codec<A> {
    /** Reads a value. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** Writes a value onto a prefix (ops.empty() for a fresh one). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    Codec<Boolean> BOOL = of((ops, in) -> ops.getBooleanValue(in), (v, ops) -> ops.createBoolean(v), "Bool");
    Codec<Integer> INT = of((ops, in) -> ops.getNumberValue(in).map(Number::intValue), (v, ops) -> ops.createNumeric(v), "Int");
    Codec<Double> DOUBLE = of((ops, in) -> ops.getNumberValue(in).map(Number::doubleValue), (v, ops) -> ops.createNumeric(v), "Double");
    Codec<String> STRING = of((ops, in) -> ops.getStringValue(in), (v, ops) -> ops.createString(v), "String");

    /** An int from min to max inclusive; a value outside is an error that keeps the value as partial. */
    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
        return INT.flatXmap(check, check);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> read = new ArrayList<>();
                    DataResult<List<A>> result = DataResult.success(read);
                    // like DFU: elements are kept up to the first one with no value at all
                    boolean broken = false;
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> one = element.parse(ops, t);
                        if (!broken) {
                            java.util.Optional<A> v = one.error().isPresent() ? one.error().get().partialResult() : one.result();
                            if (v.isPresent()) read.add(v.get());
                            else broken = true;
                        }
                        if (one.error().isPresent()) {
                            DataResult.PartialResult<A> e = one.error().get();
                            result = result.flatMap(l -> DataResult.error(e::message, l));
                        }
                    }
                    return result.setPartial(read);
                });
            }

            // The prefix argument is never used, so entries already in a prefix list are dropped.
            // DataFixerUpper's list codec merges the encoded elements into the prefix.
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<DataResult<T>> parts = new ArrayList<>();
                for (A a : input) parts.add(element.encodeStart(ops, a));
                return DataResult.all(parts, values -> {
                    @SuppressWarnings("unchecked") Stream<T> s = values.stream().map(v -> (T) v);
                    return ops.createList(s);
                });
            }

            @Override public String toString() { return "ListCodec[" + element + "]"; }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public <T> Stream<T> keys(DynamicOps<T> ops) { return Stream.of(ops.createString(name)); }

            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return codec.parse(ops, value);
            }

            @Override public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override public String toString() { return "Field[" + name + ": " + codec + "]"; }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> codec.encode(a, ops, prefix));
            }

            @Override public String toString() { return codec + "[flatXmapped]"; }
        };
    }

    private static <A> Codec<A> of(BiFunction<DynamicOps<Object>, Object, DataResult<A>> read,
            BiFunction<A, DynamicOps<Object>, Object> write, String name) {
        return new Codec<>() {
            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return read.apply((DynamicOps<Object>) ops, input); }

            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                T value = (T) write.apply(input, (DynamicOps<Object>) ops);
                return prefix == ops.empty() ? DataResult.success(value)
                        : DataResult.error(() -> "Cannot encode a primitive onto " + prefix, prefix);
            }

            @Override public String toString() { return name; }
        };
    }
}
