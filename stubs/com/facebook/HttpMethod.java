// Stand-in for Facebook's SDK: the HTTP method of a GraphRequest.
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK's enum also has DELETE.
     */
    GET, POST
}
