package com.live.youtube.utils;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

/**
 * Sends the OAuth access token with every YouTube API request.
 */
public class BearerAuthInitializer implements HttpRequestInitializer {
    private final String token;

    public BearerAuthInitializer(String token) {
        this.token = token;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer " + token);
    }
}
