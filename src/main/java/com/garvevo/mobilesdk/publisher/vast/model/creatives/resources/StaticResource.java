package com.garvevo.mobilesdk.publisher.vast.model.creatives.resources;

/**
 * A VAST static resource: a file at a URI with its MIME type.
 */
public class StaticResource {

    private final String creativeType;
    private final String uri;

    /**
     * creativeType is a MIME type such as image/png, and uri locates the file.
     */
    public StaticResource(String creativeType, String uri) {
        this.creativeType = creativeType;
        this.uri = uri;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getUri() {
        return uri;
    }
}
