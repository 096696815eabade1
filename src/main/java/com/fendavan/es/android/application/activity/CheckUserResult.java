/*
 * Three outcomes of a login check that UserLogin.accept branches on.
 */
package com.fendavan.es.android.application.activity;

public enum CheckUserResult {
    USER_AUTHENTICATED, 
    WRONG_USERNAME_PASSWORD,
    NEW_USER_DOWNLOADED
}
