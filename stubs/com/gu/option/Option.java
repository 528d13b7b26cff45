package com.gu.option;

/**
 * A stand-in for com.gu:option's Option, because no registry serves that library and dirchooser's
 * DirectoryChooserFragment calls it at run time: a value that may be absent, with the members it calls.
 */
public final class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new IllegalArgumentException("some(null)");
        }
        return new Option<>(value);
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public static <T> Option<T> option(T value) {
        return new Option<>(value);
    }

    public T get() {
        if (value == null) {
            throw new IllegalStateException("get() on none");
        }
        return value;
    }

    public void foreach(UnitFunction<T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
