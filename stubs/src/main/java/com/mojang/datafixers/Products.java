// Stand-in for Mojang DataFixerUpper: Products, the grouped fields of a record codec waiting for the
// function that builds the record.
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Function;

/**
 * Products here run only from P1 to P11, and each holds a plain list of field builders.
 * DataFixerUpper's Products run to P16 and hold each field as an App of the applicative.
 */
public final class Products {
    private Products() {}

    abstract static class Product {
        private final List<RecordCodecBuilder<?, ?>> fields;

        Product(List<RecordCodecBuilder<?, ?>> fields) { this.fields = fields; }

        <O, R> RecordCodecBuilder<O, R> build(Function<List<Object>, R> function) {
            return RecordCodecBuilder.combine(fields, function);
        }
    }

    public static final class P1<M, T1> extends Product {
        public P1(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        /**
         * The instance argument is ignored, and the function is joined to the fields through
         * RecordCodecBuilder.combine. In DataFixerUpper, apply goes through the instance's
         * applicative operations. The same holds for every apply below.
         */
        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, java.util.function.Function<T1, R> function) {
            return build(v -> function.apply((T1) v.get(0)));
        }
    }

    public static final class P2<M, T1, T2> extends Product {
        public P2(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, java.util.function.BiFunction<T1, T2, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1)));
        }
    }

    public static final class P3<M, T1, T2, T3> extends Product {
        public P3(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function3<T1, T2, T3, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2)));
        }
    }

    public static final class P4<M, T1, T2, T3, T4> extends Product {
        public P4(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function4<T1, T2, T3, T4, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3)));
        }
    }

    public static final class P5<M, T1, T2, T3, T4, T5> extends Product {
        public P5(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4)));
        }
    }

    public static final class P6<M, T1, T2, T3, T4, T5, T6> extends Product {
        public P6(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5)));
        }
    }

    public static final class P7<M, T1, T2, T3, T4, T5, T6, T7> extends Product {
        public P7(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5), (T7) v.get(6)));
        }
    }

    public static final class P8<M, T1, T2, T3, T4, T5, T6, T7, T8> extends Product {
        public P8(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5), (T7) v.get(6), (T8) v.get(7)));
        }
    }

    public static final class P9<M, T1, T2, T3, T4, T5, T6, T7, T8, T9> extends Product {
        public P9(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5), (T7) v.get(6), (T8) v.get(7), (T9) v.get(8)));
        }
    }

    public static final class P10<M, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> extends Product {
        public P10(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5), (T7) v.get(6), (T8) v.get(7), (T9) v.get(8), (T10) v.get(9)));
        }
    }

    public static final class P11<M, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> extends Product {
        public P11(List<RecordCodecBuilder<?, ?>> fields) { super(fields); }

        @SuppressWarnings("unchecked")
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> function) {
            return build(v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5), (T7) v.get(6), (T8) v.get(7), (T9) v.get(8), (T10) v.get(9), (T11) v.get(10)));
        }
    }
}
