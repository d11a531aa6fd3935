/*
 * Declares an empty public class in the pay package, with no members.
 */
package cn.alvotro.smartkits.pay;

public class Alipay_util {
}
