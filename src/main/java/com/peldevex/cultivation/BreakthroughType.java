package com.peldevex.cultivation;

/** Kind of breakthrough: a stage within a realm, or a new realm. */
public enum BreakthroughType {
    MINOR,
    MAJOR
}
