/*
 * Declares an empty public class with no fields or methods.
 */
package cn.alvotro.smartkits.util;

public class ZuobiaoUtil {
}
