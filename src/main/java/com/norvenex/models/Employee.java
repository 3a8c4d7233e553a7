package com.norvenex.models;

/**
 * An employee of the employee table: the one an open bill is assigned to.
 */
public class Employee {

    private final String id, name;

    public Employee(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
