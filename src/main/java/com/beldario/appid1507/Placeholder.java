/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.beldario.appid1507;

public final class Placeholder {
}
