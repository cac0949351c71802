// Stand-in for Facebook's SDK LoginResult: what a successful login reports; the game reads none
// of it, as the new sign-in is the current AccessToken and Profile.
package com.facebook.login;

/**
 * The SDK's LoginResult holds the token and permission sets.
 */
public class LoginResult {
}
