/*
 * Immutable value holding a category's lookup name, display text and numeric id, built from the
 * config's categories list.
 */
package me.syrenia.forumposter.data;

public class Category {
    private final String name;
    private final String display;
    private final long id;

    public Category(String name, String display, long id) {
        this.name = name;
        this.display = display;
        this.id = id;
    }

    public String getName() { return name; }
    public String getDisplay() { return display; }

    public long getId() { return id; }
}
