package com.gu.option;

/**
 * A stand-in for com.gu:option's UnitFunction (not served; see Option): what Option.foreach runs.
 */
public interface UnitFunction<T> {
    void apply(T value);
}
