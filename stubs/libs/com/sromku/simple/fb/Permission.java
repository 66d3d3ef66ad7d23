// Stand-in for Simple Facebook's Permission (sign-in service, not rebuilt): a permission the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    EMAIL
}
