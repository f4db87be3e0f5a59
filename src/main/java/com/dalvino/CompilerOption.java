/*
 * Pairs a name with a value, both fixed at construction and never checked for null.
 */
package com.dalvino;

public class CompilerOption {
    private String name;
    private String value;

    public CompilerOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
