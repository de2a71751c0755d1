// Stand-in for Mojang DataFixerUpper (codecs): MapCodec, reads and writes some fields of a map value.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.stream.Stream;

public abstract class MapCodec<A> {
    public abstract <T> Stream<T> keys(DynamicOps<T> ops);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> codec = this;
        return new MapCodec<>() {
            @Override public <T> Stream<T> keys(DynamicOps<T> ops) { return codec.keys(ops); }

            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) {
                return codec.decode(ops, input).map(to);
            }

            @Override public <T> RecordBuilder<T> encode(S input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return codec.encode(from.apply(input), ops, prefix);
            }

            @Override public String toString() { return codec + "[xmapped]"; }
        };
    }

    /** This map codec as a codec of whole map values. */
    public Codec<A> codec() {
        MapCodec<A> codec = this;
        return new Codec<>() {
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> codec.decode(ops, map));
            }

            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // Encoding always starts from ops.mapBuilder(); DFU's MapCodecCodec starts from
                // compressedBuilder(ops), which differs when the ops compress maps.
                return codec.encode(input, ops, ops.mapBuilder()).build(prefix);
            }

            @Override public String toString() { return codec.toString(); }
        };
    }
}
