// Stand-in for Facebook's SDK, a sign-in service that can't be reached here: the error a
// FacebookCallback gets.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
