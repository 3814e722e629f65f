/*
 * Declares an empty class with no fields or methods.
 */
package com.melvenex.ischool.receiver;

public class PushMessageReceiver {
}
