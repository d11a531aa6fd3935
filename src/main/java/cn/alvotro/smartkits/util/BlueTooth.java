/*
 * Declares BlueTooth as an empty public class with no members.
 */
package cn.alvotro.smartkits.util;

public class BlueTooth {
}
