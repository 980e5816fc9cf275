/*
 * Declares an empty public class with no fields or methods.
 */
package com.calnovex.api;

public class CouponsAPI {
}
