/*
 * Stand-in for a Facebook Graph API response (com.facebook.GraphResponse): only the type handed to
 * callbacks.
 */
package com.facebook;

public class GraphResponse {
}
