/*
 * Holds a store category's id, name and image address as final strings, set once by the
 * constructor and read through getters.
 */
package app.model;

/**
 * A category of the store's home page.
 */
public class CategoryItem {

    private final String id, name, imageUrl;

    public CategoryItem(String id, String name, String totalBooks, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
