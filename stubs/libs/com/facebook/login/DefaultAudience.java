// Stand-in for the Facebook SDK's DefaultAudience (sign-in service, not rebuilt): who may see what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
