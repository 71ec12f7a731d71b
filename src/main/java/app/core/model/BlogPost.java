package app.core.model;

/**
 * A post of the blog, as its cards and its page show it.
 */
public class BlogPost {

    /**
     * Public fields set directly; any of them may be null.
     */
    public String id, title, excerpt, content, imageUrl, postDate, callToAction;
}
