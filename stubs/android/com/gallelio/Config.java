package com.gallelio;

/**
 * Stand-in for the EPUB reader's settings: the directions in which its pages may scroll.
 */
public class Config {

    public enum AllowedDirection {
        ONLY_VERTICAL, ONLY_HORIZONTAL, VERTICAL_AND_HORIZONTAL
    }

    private AllowedDirection allowedDirection = AllowedDirection.ONLY_VERTICAL;

    public Config setAllowedDirection(AllowedDirection allowedDirection) {
        this.allowedDirection = allowedDirection;
        return this;
    }

    public AllowedDirection getAllowedDirection() {
        return allowedDirection;
    }
}
