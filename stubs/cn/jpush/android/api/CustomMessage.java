/* Stand-in for the JPush SDK: a message the push service hands to the receiver. */
package cn.jpush.android.api;

public class CustomMessage {
}
